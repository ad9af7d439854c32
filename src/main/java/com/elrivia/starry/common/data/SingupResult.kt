/*
 * Holds a signup or order response that Gson fills from JSON, with the orderid key mapped to
 * orderId, and lets it be passed through an Android Parcel. The secondary constructor must read
 * the fields back in exactly the order that writeToParcel writes them.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SingupResult(val result: Int, val message: String?,
                        @SerializedName("orderid") val orderId: String,
                        val alipayInfo: String?,
                        val weixinPayInfo: WeixinPayInfo?,
                        var yipayInfo: String?) : Parcelable {

    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString()!!,
            source.readString(),
            source.readParcelable<WeixinPayInfo>(WeixinPayInfo::class.java.classLoader),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(result)
        writeString(message)
        writeString(orderId)
        writeString(alipayInfo)
        writeParcelable(weixinPayInfo, 0)
        writeString(yipayInfo)
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which the Parcelable mechanism looks up by
         * reflection.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SingupResult> = object : Parcelable.Creator<SingupResult> {
            override fun createFromParcel(source: Parcel): SingupResult = SingupResult(source)
            override fun newArray(size: Int): Array<SingupResult?> = arrayOfNulls(size)
        }
    }
}
