/*
 * Holds a member's account record as read from JSON through Gson; each @SerializedName maps a
 * lowercase wire key onto a Kotlin property, while unannotated properties such as result, message,
 * status and phone use their own names as keys.
 */
package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

/**
 * Yes/no style flags such as isCanceling and canPatientAdded stay Int codes rather than Boolean,
 * and the Patient list arrives under the idcard key; isCanceling and patients are var so they can
 * be replaced after parsing.
 */
data class MemberInfo(
    val result: Int,
    val message: String,
    @SerializedName("membername")
    val memberName: String?,
    @SerializedName("membertypename")
    val typeName: String,
    @SerializedName("membertype2")
    val memberType2: Int?,
    @SerializedName("validtime")
    val validTime: String,
    @SerializedName("memberno")
    val memberNo: String,
    @SerializedName("iscanceling")
    var isCanceling: Int,
    val status: Int,
    val phone: String,
    val mobile: String,
    @SerializedName("resercount")
    val bookCount: Int,
    @SerializedName("resercountremain")
    val bookCountRemain: Int,
    @SerializedName("createtime")
    val createTime: String,
    @SerializedName("customercount")
    val patientCount: Int,
    @SerializedName("leftcustomercount")
    val patientRemain: Int,
    @SerializedName("reserhint")
    val clinicHint: String,
    @SerializedName("idcard")
    var patients: List<Patient>,
    @SerializedName("idcardhint")
    val patientModifyHint: String,
    @SerializedName("isshowaddcustomerbtn")
    val canPatientAdded: Int,
)
