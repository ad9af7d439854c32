/*
 * Maps gender labels to numeric ids for Gson. getType returns 1 for "男", and 0 for "女", null or
 * any other string.
 */
package com.elrivia.starry.common.data

import com.google.gson.annotations.SerializedName

enum class GenderType(val id: Int, val gender: String) {
    @SerializedName("女")
    FEMALE(0, "女"),
    @SerializedName("男")
    MALE(1, "男");

    companion object {
        fun getType(gender: String?): Int {
            return when (gender) {
                FEMALE.gender -> FEMALE.id
                MALE.gender -> MALE.id
                else -> FEMALE.id
            }
        }
    }
}
