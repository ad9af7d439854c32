package com.elrivia.starry.common.data

/**
 * 杂志. pics holds the pages, filled only in the detail response.
 */
data class Magazine(val id: Int,
                    val pic: String?,
                    val title: String?,
                    val pics: List<MagazinePic>?)
