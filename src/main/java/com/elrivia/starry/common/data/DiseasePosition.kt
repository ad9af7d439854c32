package com.elrivia.starry.common.data

import java.io.Serializable

/**
 * 病症分类部位
 */
data class DiseasePosition(val id: Int,val name:String,val positions:List<SubDisease>) : Serializable
