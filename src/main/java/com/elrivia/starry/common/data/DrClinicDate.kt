package com.elrivia.starry.common.data

import java.io.Serializable

/**
 * 出诊日期筛选项
 */
data class DrClinicDate(val id: Int,
                        val name: String) : Serializable
