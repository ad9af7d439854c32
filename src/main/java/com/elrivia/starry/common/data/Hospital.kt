/*
 * Holds one hospital record parsed from JSON by Gson, where @SerializedName maps the lowercase
 * keys shortname, levelid, areaid, maplongitude and maplatitude onto camel-case properties.
 * Properties typed with a question mark may be missing or null in the data.
 */
package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

/**
 * The coordinates stay as nullable strings, so callers must parse them into numbers and handle
 * null before placing the hospital on a map.
 */
data class Hospital(val id: Int,
                    val level: String,
                    val feature: String?,
                    val name: String,
                    val phone: String,
                    val area: String,
                    val address: String,
                    val traffic: String,
                    val picture: String,
                    val pictures: List<HospitalPicture>?,
                    val website: String?,
                    val postcode: String?,
                    @SerializedName("shortname")
                    val shortName: String,
                    @SerializedName("levelid")
                    val levelId: Int,
                    @SerializedName("areaid")
                    val areaId: Int,
                    @SerializedName("maplongitude")
                    val longitude: String?,
                    @SerializedName("maplatitude")
                    val latitude: String?,
                    val description: String?,
                    val sections: List<Section>?)
