/*
 * Gson fills this from the JSON keys timelist and medical, and medical may be null.
 */
package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

data class ClinicTime(
    @SerializedName("timelist")
    val timeList:List<ClinicDetailTime>,
    @SerializedName("medical")
    val medical:String?
)
