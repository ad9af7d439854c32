/*
 * Bundles hospital, doctor and disease search lists with an integer more-results flag for each
 * category.
 */
package com.elrivia.starry.common.data

data class SearchResult(
    val hospitalList: List<Hospital>,
    val doctorList: List<Doctor>,
    val diseaseList: List<Disease>,
    val isMoreHospital: Int?,
    val isMoreDoctor: Int?,
    val isMoreDisease: Int
)
