/*
 * Pairs an integer result code with nullable message and success text and a non-null memo.
 */
package com.elrivia.starry.common.data

data class ClinicResult(
    val result: Int,
    val message:String?,
    val success: String?,
    val memo : String
)
