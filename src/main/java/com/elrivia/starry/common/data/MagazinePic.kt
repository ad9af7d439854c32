/*
 * Wraps one magazine page picture so a list of pages can be put in an Intent as Parcelables. The
 * single nullable string is written with writeString and read back with readString.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable

/**
 * One page picture of a magazine.
 */
data class MagazinePic(val pic: String?) : Parcelable {

    constructor(source: Parcel) : this(source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(pic)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MagazinePic> = object : Parcelable.Creator<MagazinePic> {
            override fun createFromParcel(source: Parcel): MagazinePic = MagazinePic(source)
            override fun newArray(size: Int): Array<MagazinePic?> = arrayOfNulls(size)
        }
    }
}
