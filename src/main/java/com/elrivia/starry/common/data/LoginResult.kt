package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

/**
 * 登录结果; result 1 is success, and memberList then holds at least one member.
 */
data class LoginResult(val result: Int,
                       val message: String?,
                       @SerializedName("memberlist") val memberList: List<Member>,
                       @SerializedName("memberselecthint") val memberSelectHint: String?)
