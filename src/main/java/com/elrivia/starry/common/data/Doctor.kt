/*
 * Holds a doctor's profile as Gson delivers it, including the nested clinic sessions, and carries
 * it between screens as a Parcelable. The Parcel constructor and writeToParcel must list the same
 * 19 fields in the same order, with matching read and write calls. Two fields use calls that keep
 * null: the nullable Int canComment and the clinic list. The others are plain Ints and Strings,
 * and showSurgery is stored as an Int.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 医生。Gson fills it from the lowercase JSON keys; it travels between screens as a Parcelable, with
 * its clinics nested.
 */
data class Doctor(val id: Int,
                  val name: String,
                  @SerializedName("technicalpost") val technicalPost: String,
                  val hospital: String,
                  val section: String,
                  val speciality: String?,
                  @SerializedName("coverpic") val coverPic: String?,
                  @SerializedName("hospitalid") val hospitalId: Int,
                  @SerializedName("clinicweeks") val clinicWeeks: String?,
                  val description: String?,
                  @SerializedName("cancomment") val canComment: Int?,
                  @SerializedName("cliniclist") val clinicList: List<Clinic>?,
                  @SerializedName("agreetext") val agreeText: String?,
                  @SerializedName("showsurgery") val showSurgery: Boolean,
                  val isshowhint: Int,
                  val showhinttext: String?,
                  val isshowcommhint: Int,
                  val showcommhinttitle: String?,
                  val showcommhinttext: String?) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.createTypedArrayList(Clinic.CREATOR),
            source.readString(),
            source.readInt() == 1,
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        writeString(technicalPost)
        writeString(hospital)
        writeString(section)
        writeString(speciality)
        writeString(coverPic)
        writeInt(hospitalId)
        writeString(clinicWeeks)
        writeString(description)
        // writeValue stores a type tag before the value, so a null canComment survives and
        // readValue returns null. A plain writeInt could not represent a missing value.
        writeValue(canComment)
        // writeTypedList writes a marker for a null list and createTypedArrayList returns null for
        // it, so a null clinicList stays null. Each Clinic is written by its own writeToParcel.
        writeTypedList(clinicList)
        writeString(agreeText)
        // Stored as 1 or 0, and only 1 reads back as true.
        writeInt(if (showSurgery) 1 else 0)
        // isshowhint and isshowcommhint are Ints written with writeInt. Unlike showSurgery, they
        // come back with their exact values and are not reduced to true or false.
        writeInt(isshowhint)
        writeString(showhinttext)
        writeInt(isshowcommhint)
        writeString(showcommhinttitle)
        writeString(showcommhinttext)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Doctor> = object : Parcelable.Creator<Doctor> {
            override fun createFromParcel(source: Parcel): Doctor = Doctor(source)
            override fun newArray(size: Int): Array<Doctor?> = arrayOfNulls(size)
        }
    }
}
