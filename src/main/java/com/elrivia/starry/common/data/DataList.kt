package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

/**
 * 分页数据
 */
class DataList<T>(@SerializedName("recordcount") val count:Int, @SerializedName("pagecount") val pageCount:Int, @SerializedName("list") val data:List<T>?)
