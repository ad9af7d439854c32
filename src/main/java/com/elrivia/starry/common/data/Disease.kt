package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

/**
 * 症状实体
 */
data class Disease(val id: Int,val name:String,
                        @SerializedName("healthinfo") val healthInfo:String,
                        val description:String)
