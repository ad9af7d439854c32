package com.elrivia.starry.common.data

import java.io.Serializable

/**
 * 医院地区筛选项
 */
data class DrHospitalArea(val id: Int,
                          val name: String) : Serializable
