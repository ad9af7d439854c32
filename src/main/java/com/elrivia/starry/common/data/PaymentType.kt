/*
 * Maps numeric payment type ids to display labels through enum constants and a lookup function.
 */
package com.elrivia.starry.common.data

enum class PaymentType(val id: Int, val payment: String) {
    SHANGHAI(0, "上海118918918"),
    ZHEJIANG(10, "浙江118918918"),
    ALIPAY(9, "支付宝支付"),
    WEIXIN(33, "微信支付"),
    YIPAY(36, "翼支付"),
    COUPON(55, "优惠码");

    companion object {

        /**
         * Compares id against each listed constant's id; any other id, including YIPAY's 36,
         * returns SHANGHAI's label.
         */
        fun getType(id: Int): String {
            return when (id) {
                SHANGHAI.id -> SHANGHAI.payment
                ZHEJIANG.id -> ZHEJIANG.payment
                ALIPAY.id -> ALIPAY.payment
                WEIXIN.id -> WEIXIN.payment
                COUPON.id -> COUPON.payment
                else -> SHANGHAI.payment
            }
        }
    }
}
