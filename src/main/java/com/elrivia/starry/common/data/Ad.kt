package com.elrivia.starry.common.data

/**
 * 首页轮播广告: the picture and the page a tap opens.
 */
data class Ad(val image: String?,
              val url: String)
