package com.elrivia.starry.common.data

import java.io.Serializable

/**
 * 一级科室 with its second-level sections.
 */
data class DoctorSection(val id: Int,
                         val name: String,
                         val sections: List<SubSection>?) : Serializable
