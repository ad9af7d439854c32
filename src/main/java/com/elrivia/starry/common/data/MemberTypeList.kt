package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

/**
 * 可申请的会员类型
 */
data class MemberTypeList(@SerializedName("membertypelist") val memberTypeList: List<MemberType>?)
