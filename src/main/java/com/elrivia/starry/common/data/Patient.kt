/*
 * Represents a patient profile as Gson reads it and as it travels between screens as a Parcelable.
 * writeToParcel and the Parcel constructor handle the 13 fields in the same order. The six Int
 * fields use writeInt and readInt, and the Strings use writeString and readString.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 就诊人。It arrives in MemberInfo under "idcard" and is kept as Gson JSON in PatientRepository.
 * cardType indexes CardType.values() and genderType GenderType.values(); birthday follows
 * BIRTHDAY_TEMPLATE.
 */
data class Patient(val id: Int,
                   val name: String,
                   @SerializedName("cardtype") val cardType: Int,
                   @SerializedName("cardno") val cardNo: String,
                   @SerializedName("cardname") val cardName: String?,
                   val gender: String,
                   @SerializedName("gendertype") val genderType: Int,
                   val birthday: String,
                   val mobile: String,
                   @SerializedName("isdefault") val isDefault: Int,
                   @SerializedName("canupdate") val canUpdate: Int,
                   @SerializedName("updatedays") val updateDays: Int,
                   @SerializedName("updatedesc") val updateDesc: String?) : Parcelable {

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
        // cardType is kept as the raw Int. Because it indexes CardType.values(), which has four
        // entries, only 0 to 3 are valid; any other value throws ArrayIndexOutOfBoundsException
        // when used as an index.
        writeInt(cardType)
        writeString(cardNo)
        writeString(cardName)
        writeString(gender)
        // genderType is stored raw in the same way, so it must stay a valid index into
        // GenderType.values().
        writeInt(genderType)
        writeString(birthday)
        writeString(mobile)
        writeInt(isDefault)
        writeInt(canUpdate)
        writeInt(updateDays)
        writeString(updateDesc)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Patient> = object : Parcelable.Creator<Patient> {
            override fun createFromParcel(source: Parcel): Patient = Patient(source)
            override fun newArray(size: Int): Array<Patient?> = arrayOfNulls(size)
        }
    }
}
