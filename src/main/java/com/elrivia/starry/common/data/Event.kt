/*
 * Models an event (活动) as Gson reads it and passes it between screens as a Parcelable. The Parcel
 * constructor must read the seven fields in the same order, and with the same types, as
 * writeToParcel writes them.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 活动. content is HTML; status "报名结束" means sign-up has closed.
 */
data class Event(val id: Int,
                 val title: String,
                 val content: String,
                 @SerializedName("begintime") val beginTime: String,
                 @SerializedName("endtime") val endTime: String,
                 val status: String?,
                 @SerializedName("entrycount") val entryCount: Int) : Parcelable {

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
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(title)
        writeString(content)
        writeString(beginTime)
        writeString(endTime)
        // status is nullable. writeString accepts null and readString returns it, so no extra
        // marker is needed.
        writeString(status)
        writeInt(entryCount)
    }

    companion object {
        /**
         * CREATOR must be a static field with exactly this name for Android to rebuild an Event
         * from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Event> = object : Parcelable.Creator<Event> {
            override fun createFromParcel(source: Parcel): Event = Event(source)
            override fun newArray(size: Int): Array<Event?> = arrayOfNulls(size)
        }
    }
}
