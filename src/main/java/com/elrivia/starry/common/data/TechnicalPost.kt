package com.elrivia.starry.common.data

import java.io.Serializable

/**
 * 职务（职称）
 */
data class TechnicalPost(
    val id: Int,
    val name: String
) : Serializable
