/*
 * Runs the signup screen's two remote calls and passes their results to the view. Both requests
 * are kept in one CompositeDisposable, so unsubscribe cancels whatever is still running. After
 * that, RxJava disposes anything added to the same container right away, so loading again needs a
 * new presenter.
 */
package com.elrivia.starry.account.signup

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.AccountApi
import com.elrivia.starry.common.data.source.remote.FoundationDataApi
import io.reactivex.disposables.CompositeDisposable

class AccountSignupPresenter(val view: AccountSignupContract.View) : AccountSignupContract.Presenter{

    val subscriptions = CompositeDisposable()

    override fun subscribe() = fetchPaymentList()

    override fun unsubscribe() = subscriptions.dispose()

    override fun fetchPaymentList() {
        // Uses the view's general loading indicator, which is cleared on both success and error;
        // an error also shows the empty state.
        view.setLoadingIndicator(true)
        subscriptions.add(
                FoundationDataApi.instance.fetchPaymentData()
                        .compose(SchedulerHelper.switchToMain())
                        .subscribe({
                            view.initPayment(it)

                            view.setLoadingIndicator(false)
                        }, RetrofitErrorHandler {
                            view.setLoadingIndicator(false)

                           view.showEmpty()
                        })
        )
    }

    override fun createPaymentOrder(name: String, idCard: String,
                                    type: Int, mobile: String, code: String,
                                    month: Int, couponCode: String?, price:Double) {
        // Uses the separate signup indicator, so this request does not share loading state with
        // the payment list. On error the indicator is cleared and the view stays as it is; on
        // success the created order is passed on to open the payment page.
        view.setSignupLoadingIndicator(true)

        subscriptions.add(
                AccountApi.instance.signupWithCode(name, idCard, type, mobile, code, month, couponCode, price)
                                .compose(SchedulerHelper.switchToMain())
                                .subscribe({
                                    view.setSignupLoadingIndicator(false)
                                    view.navigateToPaymentView(it)
                                }, RetrofitErrorHandler {
                                    view.setSignupLoadingIndicator(false)
                                })
        )
    }
}
