/*
 * Describes a membership option: type code, name, description lines, month count, original and
 * total price, display flags, accepted payment type codes and a default one.
 */
package com.elrivia.starry.common.data

data class MemberType(
    val memberType: Int,
    val memberTypeName: String,
    val memberDescArr: List<String>,
    val months: Int,
    val originalPrice: Double,
    val totalPrice: Double,
    val show: Boolean,
    val showConfirm: Int,
    val paytypes: List<Int>,
    val defaultPaytype: Int,
    val memo: String,
)
