/*
 * Holds one consultation question-and-answer record that Gson fills from JSON, with the
 * annotations mapping lowercase keys to the properties. It can also travel between Android
 * components as a Parcelable. writeToParcel writes the twelve fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 咨询问答
 */
data class Consult(val id: Int,
                        @SerializedName("createtime") val createTime: String,
                        val title: String,
                        @SerializedName("shorttitle") val shortTitle: String,
                        @SerializedName("diseasedesc") val diseaseDesc: String,
                        val age: Int,
                        val answer: String,
                        val gender: String,
                        @SerializedName("diseasename") val diseaseName: String,
                        @SerializedName("diseaseid") val diseaseId: Int,
                        @SerializedName("sectiongroupname") val sectionGroupName: String,
                        @SerializedName("sectionname") val sectionName: String):Parcelable{

    /**
     * Parcel data carries no field names, so these reads must match writeToParcel's order exactly
     * (int, four strings, int, three strings, int, two strings); reordering either side silently
     * misassigns values.
     */
    constructor(source: Parcel) : this(
    source.readInt(), source.readString(), source.readString(),
    source.readString(), source.readString(), source.readInt(), source.readString(),
    source.readString(), source.readString(), source.readInt(), source.readString(),
    source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(createTime)
        writeString(title)
        writeString(shortTitle)
        writeString(diseaseDesc)
        writeInt(age)
        writeString(answer)
        writeString(gender)
        writeString(diseaseName)
        writeInt(diseaseId)
        writeString(sectionGroupName)
        writeString(sectionName)
        // with returns its block's last value, so Unit makes the expression body match
        // writeToParcel's Unit return type.
        Unit
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Consult> = object : Parcelable.Creator<Consult> {
            override fun createFromParcel(source: Parcel): Consult =Consult(source)
            override fun newArray(size: Int): Array<Consult?> = arrayOfNulls(size)
        }
    }
}
