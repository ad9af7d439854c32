/*
 * Gson model for two integer status codes read from the memberstatus and isvalidpassword keys.
 */
package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

data class MemberStatus(
    @SerializedName("memberstatus")
    val memberStatus: Int,
    @SerializedName("isvalidpassword")
    val passwordStatus: Int,
)
