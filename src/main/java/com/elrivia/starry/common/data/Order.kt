/*
 * Holds one appointment order as Gson reads it from the server's lowercase keys and passes it
 * between screens as a Parcelable. The Parcel constructor must read the 23 fields in exactly the
 * order, and with the same calls, that writeToParcel uses. orderId is a Long and canComment a
 * nullable Int; the rest are plain Ints or Strings.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 预约订单, an element of OrderList.data; passed to OrderDetailActivity as a Parcelable.
 */
data class Order(@SerializedName("orderid") val orderId: Long,
                 @SerializedName("orderstatustext") val orderStatusText: String?,
                 @SerializedName("doctorpic") val doctorPic: String?,
                 @SerializedName("doctorname") val doctorName: String?,
                 val hospital: String?,
                 val section: String?,
                 val date: String?,
                 val weekday: String?,
                 val period: String?,
                 @SerializedName("cancomment") val canComment: Int?,
                 @SerializedName("cancancel") val canCancel: Int,
                 @SerializedName("customername") val customerName: String,
                 @SerializedName("patientcardtype") val patientCardType: String?,
                 @SerializedName("patientidcard") val patientIDcard: String?,
                 val mobile: String?,
                 @SerializedName("patientgender") val patientGender: String?,
                 @SerializedName("visittype") val visitType: String?,
                 @SerializedName("feetype") val feeType: String?,
                 @SerializedName("patientage") val patientAge: Int,
                 @SerializedName("patientmedcard") val patientMedCard: String,
                 @SerializedName("createtime") val createTime: String?,
                 val messagecontent: String?,
                 @SerializedName("hospitalid") val hospitalId: Int) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readInt(),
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
            source.readString(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // orderId is a Long, so it needs writeLong and readLong. Using the Int calls would cut off
        // large ids and throw every later field out of position.
        writeLong(orderId)
        writeString(orderStatusText)
        writeString(doctorPic)
        writeString(doctorName)
        writeString(hospital)
        writeString(section)
        writeString(date)
        writeString(weekday)
        writeString(period)
        // writeValue tags the value, so a null canComment comes back as null from readValue.
        // canCancel, next, is a plain Int and always comes back as a number.
        writeValue(canComment)
        writeInt(canCancel)
        // customerName and patientMedCard are non-null Strings, so a null read back for either
        // would make the Parcel constructor throw.
        writeString(customerName)
        writeString(patientCardType)
        writeString(patientIDcard)
        writeString(mobile)
        writeString(patientGender)
        writeString(visitType)
        writeString(feeType)
        writeInt(patientAge)
        writeString(patientMedCard)
        writeString(createTime)
        writeString(messagecontent)
        // hospitalId is written last. A new field must go in the same place in both this method
        // and the Parcel constructor.
        writeInt(hospitalId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Order> = object : Parcelable.Creator<Order> {
            override fun createFromParcel(source: Parcel): Order = Order(source)
            override fun newArray(size: Int): Array<Order?> = arrayOfNulls(size)
        }
    }
}
