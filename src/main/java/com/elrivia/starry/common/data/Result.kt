/*
 * Pairs an integer result code with a message string.
 */
package com.elrivia.starry.common.data

data class Result(val result: Int, val message: String)
