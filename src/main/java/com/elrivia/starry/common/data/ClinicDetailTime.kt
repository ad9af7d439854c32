package com.elrivia.starry.common.data

/**
 * One bookable time slot of a clinic, an element of ClinicTime.timeList.
 */
data class ClinicDetailTime(val id: Int,
                            val time: String)
