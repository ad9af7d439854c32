/*
 * Pairs each membership id with its display label and looks labels up by id.
 */
package com.elrivia.starry.common.data

@Suppress("EnumEntryName")
enum class MemberNameType(val id: Int, val membername: String) {
    //包月会员
    MONTHLY(0, "包月会员"),
    //单月会员
    ONE(1, "单月会员"),
    //3月会员
    THREE(3, "3月会员"),
    ;

    companion object {
        /**
         * Ids other than 1 and 3, such as 0, 2 or -1, all fall back to MONTHLY's label.
         */
        fun getMemberName(id: Int) = when (id) {
            ONE.id -> ONE.membername
            THREE.id -> THREE.membername
            else -> MONTHLY.membername
        }
    }
}
