/*
 * An info item: the JSON key name fills title, infotype becomes an InfoType, and description and
 * time may be null.
 */
package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

data class Info(val id: Int,
                @SerializedName("name")
                val title: String,
                @SerializedName("infotype")
                val infoType: InfoType,
                val description: String?,
                val time: String?)
