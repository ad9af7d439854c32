/*
 * Holds one page of messages as Gson maps it from recordcount, pagecount and list. data is null
 * when the reply has no list.
 */
package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

/**
 * 消息列表, paged like DataList.
 */
data class MessageList(@SerializedName("recordcount") val count: Int,
                       @SerializedName("pagecount") val pageCount: Int,
                       @SerializedName("list") val data: List<Message>?) {

    data class Message(val id: Int,
                       val title: String?,
                       val content: String?,
                       val time: String?)
}
