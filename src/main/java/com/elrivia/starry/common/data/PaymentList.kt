/*
 * Groups the offered payment options with one confirmation message.
 */
package com.elrivia.starry.common.data

data class PaymentList(
    val confirmMessage: String,
    val payTypeList: List<Payment>
)
