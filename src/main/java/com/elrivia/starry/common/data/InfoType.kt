/*
 * Gson maps the lowercase JSON values stop, news and info onto these constants.
 */
package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

enum class InfoType {
    @SerializedName("stop") STOP,
    @SerializedName("news") NEWS,
    @SerializedName("info") INFO
}
