/*
 * Defines the signup screen's contract: the view shows loading state, fills in the payment options
 * and opens the payment page for a created order, while the presenter fetches those options and
 * creates that order.
 */
package com.elrivia.starry.account.signup

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.PaymentList
import com.elrivia.starry.common.data.SingupResult

interface AccountSignupContract {

    interface View : BaseView<Presenter> {

        fun setSignupLoadingIndicator(loading: Boolean)
        fun navigateToPaymentView(order: SingupResult)
        fun initPayment(paymentList: PaymentList?)
    }

    interface Presenter : BasePresenter {

        fun createPaymentOrder(name: String, idCard: String, type: Int, mobile: String, code: String, month: Int, couponCode: String?, price: Double)
        fun fetchPaymentList()

    }
}
