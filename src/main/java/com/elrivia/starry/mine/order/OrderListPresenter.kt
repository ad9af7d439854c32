/*
 * Loads the logged-in member's orders from MemberApi page by page and pushes each result to the
 * view. A refresh always requests page 1, and a later page is requested only while hasMore says
 * the last load did not reach the final page. Every request is added to subscriptions so that
 * unsubscribe can dispose of all of them.
 */
package com.elrivia.starry.mine.order

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.MemberApi

import io.reactivex.disposables.CompositeDisposable

/**
 * isComment is passed unchanged to the order request and defaults to 0.
 */
class OrderListPresenter(val view: OrderListContract.View, val isComment: Int = 0) : OrderListContract.Presenter {

    val subscriptions = CompositeDisposable()

    /**
     * Both values are read from AccountManager once, on the first fetch, and then reused for every
     * later request.
     */
    private val memberNo: String? by lazy { AccountManager.memberNo }
    private val memberType: Int? by lazy { AccountManager.memberType }

    private var hasMore = true

    override fun subscribe() {
        initOrders()
    }

    override fun unsubscribe() {
        // A disposed CompositeDisposable disposes of anything added later at once, so this
        // presenter cannot resume after unsubscribe.
        subscriptions.dispose()
    }

    override fun initOrders() {
        fetchOrders(true)
    }

    override fun fetchMoreOrders(page: Int) {
        fetchOrders(false, page)
    }

    private fun fetchOrders(needRefresh: Boolean, page: Int = 1) {
        // A refresh skips this check, so it can fetch again after the last page was reached.
        if (needRefresh.not() && hasMore.not()) {
            view.showNoMore()
            return
        }

        // Without a logged-in member nothing is fetched and the loading indicator is not started.
        if (memberNo == null || memberType == null) return
        view.setLoadingIndicator(true)

        val orderSubscribe = MemberApi.instance
                .fetchMemberOrders(memberNo!!, memberType!!, isComment, page = page)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    view.setLoadingIndicator(false)
                    // For example, page 2 of a pageCount of 3 keeps hasMore true, and page 3 sets
                    // it to false.
                    hasMore = page < it.pageCount
                    if (needRefresh) view.initOrders(it)
                    else view.showMoreOrders(it.data)
                }, RetrofitErrorHandler {
                    view.setLoadingIndicator(false)
                    // A failed page keeps the rows already shown; a failed first load or refresh
                    // shows the empty view.
                    if (needRefresh) view.showEmpty()
                })
        subscriptions.add(orderSubscribe)
    }
}
