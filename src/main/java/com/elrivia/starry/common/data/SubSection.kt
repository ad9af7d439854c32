package com.elrivia.starry.common.data

import java.io.Serializable

/**
 * 二级科室
 */
data class SubSection(
    val id: Int,
    val name: String
) : Serializable
