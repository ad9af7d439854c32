package com.elrivia.starry.common.data

/**
 * 杂志索取结果: memo is shown on success (result 1), message otherwise.
 */
data class MagazineResult(val result: Int,
                          val memo: String,
                          val message: String)
