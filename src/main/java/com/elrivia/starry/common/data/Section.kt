/*
 * Models a section record that Gson fills from JSON keys given by SerializedName, and that Android
 * passes between components as a Parcelable.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class Section(
	val id: Int,
	val name: String,
	@SerializedName("doctornums") val doctorCount: Int,
	@SerializedName("Groupid") val groupId: Int,
	@SerializedName("Groupname") val groupName: String
) : Parcelable {
	/**
	 * The write order must match the order in which the Parcel constructor reads; a null dest
	 * writes nothing.
	 */
	override fun writeToParcel(dest: Parcel?, flags: Int) {
		dest?.writeInt(id)
		dest?.writeString(name)
		dest?.writeInt(doctorCount)
		dest?.writeInt(groupId)
		dest?.writeString(groupName)
	}

	override fun describeContents(): Int = 0

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Section> = object : Parcelable.Creator<Section> {
			override fun createFromParcel(source: Parcel): Section = Section(source)
			override fun newArray(size: Int): Array<Section?> = arrayOfNulls(size)
		}
	}

	/**
	 * Reads the fields in write order; a null string in the parcel throws at the !! assertion.
	 */
	constructor(source: Parcel) : this(
		source.readInt(),
		source.readString()!!,
		source.readInt(),
		source.readInt(),
		source.readString()!!
	)
}
