package com.elrivia.starry.common.data

import java.io.Serializable

/**
 * 病症分类系统
 */
data class DiseaseSystem(val id: Int,val name:String) : Serializable
