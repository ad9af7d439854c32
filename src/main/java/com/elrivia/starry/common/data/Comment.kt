/*
 * Gson maps the JSON record's lowercase keys, such as doctorname and diseasid, onto camel-case
 * properties.
 */
package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

/**
 * diseaseId and grade hold integers, and the other eight properties hold strings.
 */
data class Comment(
    val id: String,
    @SerializedName("createtime")
    val createTime: String,
    @SerializedName("doctorname")
    val doctorName: String,
    @SerializedName("diseasid")
    val diseaseId: Int,
    val grade: Int,
    @SerializedName("membername")
    val memberName: String,
    @SerializedName("diseasename")
    val diseaseName: String,
    val comment: String,
    val disease: String,
    val mobile: String
)
