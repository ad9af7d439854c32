/*
 * Maps the JSON keys session_id and imageurl to a session id and an image URL.
 */
package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

data class ImgCode(
        @SerializedName("session_id")
        val sessionId: String,
        @SerializedName("imageurl")
        val imageUrl: String)
