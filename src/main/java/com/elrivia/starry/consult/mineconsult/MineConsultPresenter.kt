/*
 * Loads the signed-in member's consults page by page for a consult list view. subscribe refreshes
 * page 1 and fetchMoreConsults asks for later pages. Both go through fetchConsults, which shares
 * the hasMore flag so paging stops once the last page has been reached.
 */
package com.elrivia.starry.consult.mineconsult

import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.ConsultApi
import com.elrivia.starry.consult.consultlist.ConsultListContract
import io.reactivex.disposables.CompositeDisposable

class MineConsultPresenter(val view: ConsultListContract.View) : ConsultListContract.Presenter {

    val subscriptions = CompositeDisposable()
    private var hasMore = true
    /**
     * Read lazily on the first fetch, and throws if the account has no member number at that
     * point; memberType behaves the same way.
     */
    val memberNo by lazy {
        AccountManager.memberNo!!
    }

    val memberType by lazy {
        AccountManager.memberType!!
    }

    override fun subscribe() {
        initConsults()
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun initConsults() {
        fetchConsults(true)
    }

    override fun fetchMoreConsults(page: Int) {
        fetchConsults(false, page)
    }

    private fun fetchConsults(needRefresh: Boolean, page: Int = 1) {
        // Refreshes always run, but a load-more request after the last page only tells the view
        // there is nothing more. For example, loading page 3 of 3 sets hasMore to false, so a
        // later request stops here.
        if (!needRefresh && !hasMore) {
            view.showNoMore()
            return
        }

        view.setLoadingIndicator(true)
        ConsultApi.instance
                .fetchMineConsult(memberNo, memberType, page)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({ result ->
                    view.setLoadingIndicator(false)
                    result.data?.let {
                        // hasMore is recomputed only when the result carries data, and it compares
                        // the requested page with the server's page count.
                        hasMore = page < result.pageCount
                        if (needRefresh) {
                            view.initConsults(it)
                        } else {
                            view.showMoreConsults(it)
                        }
                    }
                }, {
                    it.printStackTrace()
                    view.setLoadingIndicator(false)
                }).apply {
                    subscriptions.add(this)
                }

    }
}
