/*
 * Holds the WeChat Pay request parameters as Gson reads them from the server and passes them
 * between components as a Parcelable. All seven fields are Strings, so the constructor reads seven
 * strings in the order writeToParcel writes them. Swapping two writes would silently swap two
 * values, such as prepayId and nonceStr, and raise no error.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 微信支付参数 under WeChat's own keys; PayManager copies them into a PayReq. It is nested in
 * SingupResult's parcel.
 */
data class WeixinPayInfo(@SerializedName("appid") val appId: String,
                         @SerializedName("partnerid") val partnerId: String,
                         @SerializedName("prepayid") val prepayId: String,
                         @SerializedName("noncestr") val nonceStr: String,
                         val timestamp: String,
                         @SerializedName("package") val pkg: String,
                         val sign: String) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(appId)
        writeString(partnerId)
        writeString(prepayId)
        writeString(nonceStr)
        writeString(timestamp)
        // pkg holds the value of the JSON key "package"; package is a Kotlin keyword, so it cannot
        // be the property name.
        writeString(pkg)
        writeString(sign)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeixinPayInfo> = object : Parcelable.Creator<WeixinPayInfo> {
            override fun createFromParcel(source: Parcel): WeixinPayInfo = WeixinPayInfo(source)
            override fun newArray(size: Int): Array<WeixinPayInfo?> = arrayOfNulls(size)
        }
    }
}
