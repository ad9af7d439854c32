package com.elrivia.starry.common.data

/**
 * 职务（职称）
 */
data class TechnicalPost(
    val id: Int,
    val name: String
)
