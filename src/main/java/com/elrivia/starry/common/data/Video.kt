/*
 * Carries one video from the server JSON, where Gson maps the lowercase keys through
 * SerializedName, and moves it between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must list the fields in the same order and with the same types, because a
 * Parcel holds no field names. CREATOR is what the framework calls to rebuild a Video from a
 * Parcel.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 健康视频. timeLength is in seconds; openUserTypes and keywords are comma lists, and an empty
 * openUserTypes opens the video to everyone.
 */
data class Video(val image: String,
                 val title: String,
                 @SerializedName("timelength") val timeLength: Long,
                 @SerializedName("doctorid") val doctorId: Int,
                 @SerializedName("openusertypes") val openUserTypes: String,
                 @SerializedName("noauthhint") val noAuthHint: String?,
                 val keywords: String,
                 val introduction: String?,
                 @SerializedName("playurl") val playUrl: String?) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readLong(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    /**
     * Adding a field means adding a write here and a read at the same position in the constructor;
     * timeLength and doctorId use writeLong and writeInt, so they are matched there by readLong
     * and readInt.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(image)
        writeString(title)
        writeLong(timeLength)
        writeInt(doctorId)
        writeString(openUserTypes)
        writeString(noAuthHint)
        writeString(keywords)
        writeString(introduction)
        writeString(playUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
            override fun createFromParcel(source: Parcel): Video = Video(source)
            override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
        }
    }
}
