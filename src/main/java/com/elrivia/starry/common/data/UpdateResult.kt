package com.elrivia.starry.common.data

/**
 * 版本更新
 */
data class UpdateResult(
    val result: Int,
    val message: String,
    val name: String?,
    val versionName: String?,
    val versionCode: Int?,
    val force: Int?,
    val desc: String?,
    val downloadUrl: String?
)
