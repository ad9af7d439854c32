/*
 * One payment option: type id, label, description lines and an optional monthly price.
 */
package com.elrivia.starry.common.data

data class Payment(
    val payType: Int,
    val payTypeName: String,
    val payDescArr: List<String>,
    val pricePerMonth: Double?,
    val showConfirm: Int
)
