package com.elrivia.starry.common.data

/**
 * 出诊日期筛选项
 */
data class DrClinicDate(val id: Int,
                        val name: String)
