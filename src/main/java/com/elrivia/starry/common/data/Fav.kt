package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

/**
 * 收藏的医生; id is the favourite's own id, doctorId the doctor's.
 */
data class Fav(val id: Int,
               @SerializedName("doctorid") val doctorId: Int,
               @SerializedName("coverpic") val coverPic: String?,
               val name: String?,
               @SerializedName("technicalpost") val technicalPost: String?,
               val hospital: String?,
               val speciality: String?)
