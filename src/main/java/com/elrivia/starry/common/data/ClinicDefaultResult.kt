package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

/**
 * A patient's default visit type, payment type and card numbers at one hospital.
 */
data class ClinicDefaultResult(@SerializedName("defvisittype") val defVisitType: Int,
                               @SerializedName("defpaymenttype") val defPaymentType: Int,
                               @SerializedName("defmedcardno") val defMedCardNo: String?,
                               @SerializedName("deftreatcardno") val defTreatCardNo: String?)
