/*
 * Represents a member account returned at login and makes it Parcelable so it can pass between
 * screens. The Parcel constructor reads the six fields in the order writeToParcel writes them.
 * memberNo, phone and mobile are non-null Kotlin types, so they must hold a value when written, or
 * rebuilding the object fails.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 登录返回的会员账号, kept as Gson JSON in AccountRepository. phone and mobile may be "" but not
 * null.
 */
data class Member(@SerializedName("memberno") val memberNo: String,
                  val type: Int,
                  @SerializedName("membername") val memberName: String?,
                  @SerializedName("typename") val typeName: String?,
                  val phone: String,
                  val mobile: String) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(memberNo)
        // type is the only Int and sits second, so moving it misaligns every string read after it.
        writeInt(type)
        writeString(memberName)
        writeString(typeName)
        writeString(phone)
        writeString(mobile)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Member> = object : Parcelable.Creator<Member> {
            override fun createFromParcel(source: Parcel): Member = Member(source)
            override fun newArray(size: Int): Array<Member?> = arrayOfNulls(size)
        }
    }
}
