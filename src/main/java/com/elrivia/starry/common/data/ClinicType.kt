/*
 * Pairs an integer id with Gson-mapped clinictype text, and Serializable permits Java object
 * serialization.
 */
package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ClinicType(
    val id: Int,
    @SerializedName("clinictype")
    val clinicType: String
) : Serializable
