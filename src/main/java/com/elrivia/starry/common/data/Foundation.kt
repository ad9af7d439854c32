/*
 * Holds lookup lists parsed by Gson from JSON keys such as "doctorsection", plus a nullable
 * inquiry URL, and lets the whole set pass between Android components as a Parcelable.
 * writeToParcel writes the eight lists and then the URL. The Parcel constructor, reached through
 * CREATOR, reads them back into new ArrayLists in the same order.
 */
package com.elrivia.starry.common.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Foundation(
    @SerializedName("doctorsection") val doctorSection: List<DoctorSection>,
    @SerializedName("clinictype") val clinicType: List<ClinicType>,
    @SerializedName("hospitallevel") val hospitalLevel: List<HospitalLevel>,
    @SerializedName("technicalpost") val technicalPost: List<TechnicalPost>,
    @SerializedName("clinicdate") val clinicDate: List<DrClinicDate>,
    @SerializedName("hospitalarea") val hospitalArea: List<DrHospitalArea>,
    @SerializedName("diseasesystem") val diseaseSystem: List<DiseaseSystem>,
    @SerializedName("diseaseposition") val diseasePosition: List<DiseasePosition>,
    @SerializedName("inquiryurl") val inquiryUrl: String?
) : Parcelable {

    /**
     * Each list is filled by readList using its element class's loader. The reads must keep the
     * order writeToParcel writes in, or values land in the wrong field or fail to unmarshal.
     */
    constructor(source: Parcel) : this(
        ArrayList<DoctorSection>().apply { source.readList(this, DoctorSection::class.java.classLoader) },
        ArrayList<ClinicType>().apply { source.readList(this, ClinicType::class.java.classLoader) },
        ArrayList<HospitalLevel>().apply { source.readList(this, HospitalLevel::class.java.classLoader) },
        ArrayList<TechnicalPost>().apply { source.readList(this, TechnicalPost::class.java.classLoader) },
        ArrayList<DrClinicDate>().apply { source.readList(this, DrClinicDate::class.java.classLoader) },
        ArrayList<DrHospitalArea>().apply { source.readList(this, DrHospitalArea::class.java.classLoader) },
        ArrayList<DiseaseSystem>().apply { source.readList(this, DiseaseSystem::class.java.classLoader) },
        ArrayList<DiseasePosition>().apply { source.readList(this, DiseasePosition::class.java.classLoader) },
        source.readString()
    )

    /**
     * Zero means the parcelled contents hold no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * writeString accepts null, so a missing inquiryUrl is read back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeList(doctorSection)
        writeList(clinicType)
        writeList(hospitalLevel)
        writeList(technicalPost)
        writeList(clinicDate)
        writeList(hospitalArea)
        writeList(diseaseSystem)
        writeList(diseasePosition)
        writeString(inquiryUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Foundation> = object : Parcelable.Creator<Foundation> {
            override fun createFromParcel(source: Parcel): Foundation = Foundation(source)
            override fun newArray(size: Int): Array<Foundation?> = arrayOfNulls(size)
        }
    }
}
