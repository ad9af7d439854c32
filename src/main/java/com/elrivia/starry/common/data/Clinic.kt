/*
 * Describes one clinic session of a doctor as Gson reads it from the server's lowercase keys. It
 * is Parcelable, so it can travel in Intents on its own or nested inside Doctor's parcel.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 出诊信息。date starts with "yyyy-MM-dd"; status 2 and 4 can be booked, 4 being a pre-booking.
 */
data class Clinic(@SerializedName("docid") val docId: Int,
                  @SerializedName("ctid") val ctId: Int,
                  val date: String,
                  val week: String?,
                  val time: String?,
                  val district: String?,
                  val type: String,
                  @SerializedName("regfee") val regFee: String?,
                  @SerializedName("drawtime") val drawTime: String?,
                  @SerializedName("drawlocation") val drawLocation: String?,
                  val status: Int,
                  @SerializedName("statustext") val statusText: String?,
                  @SerializedName("statushint") val statusHint: String?,
                  @SerializedName("showtime") val showTime: Boolean) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readInt() == 1
    )

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * This order defines the parcel layout. Adding, removing or reordering a field needs the same
     * change in the Parcel constructor, or every later field is read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(docId)
        writeInt(ctId)
        writeString(date)
        writeString(week)
        writeString(time)
        writeString(district)
        writeString(type)
        writeString(regFee)
        writeString(drawTime)
        writeString(drawLocation)
        writeInt(status)
        writeString(statusText)
        writeString(statusHint)
        // The Boolean is stored as an Int, 1 for true and 0 for false, and the constructor turns
        // only 1 back into true.
        writeInt(if (showTime) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Clinic> = object : Parcelable.Creator<Clinic> {
            override fun createFromParcel(source: Parcel): Clinic = Clinic(source)
            override fun newArray(size: Int): Array<Clinic?> = arrayOfNulls(size)
        }
    }
}
