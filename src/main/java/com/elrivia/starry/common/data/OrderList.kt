package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

/**
 * 订单分页数据: like DataList<Order>, plus the text of the cancel confirmation.
 */
data class OrderList(@SerializedName("pagecount") val pageCount: Int,
                     @SerializedName("list") val data: List<Order>?,
                     @SerializedName("cancelconfirmhint") val cancelConfirmHint: String?)
