package com.elrivia.starry.common.data

/**
 * 二级科室
 */
data class SubSection(
    val id: Int,
    val name: String
)
