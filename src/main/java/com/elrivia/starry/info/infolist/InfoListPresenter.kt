/*
 * Loads Info pages from InfoApi and pushes them into the view, tracking whether more pages exist.
 * A refresh always fetches page 1 and goes to view.initInfos. A paged load goes to showMoreInfos,
 * or only shows the no-more message once hasMore is false. Every request is kept in subscriptions
 * so that unsubscribe can dispose of them.
 */
package com.elrivia.starry.info.infolist

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.DataList
import com.elrivia.starry.common.data.Info
import com.elrivia.starry.common.data.source.remote.InfoApi
import io.reactivex.disposables.CompositeDisposable

class InfoListPresenter(val view: InfoListContract.View) : InfoListContract.Presenter {
    val subscriptions = CompositeDisposable()

    private var hasMore = true

    override fun subscribe() {
        initInfos()
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun initInfos() {
        fetchInfos(true)
    }

    override fun fetchMoreInfos(page: Int) {
        fetchInfos(false, page)
    }

    private fun fetchInfos(needRefresh: Boolean, page: Int = 1) {
        if (!needRefresh && !hasMore) {
            view.showNoMore()
            return
        }

        view.setLoadingIndicator(true)

        val errorHandler = RetrofitErrorHandler {
            view.setLoadingIndicator(false)
            // Failures of both refresh and paged loads end here, hiding the spinner and showing
            // the empty view.
            view.showEmpty()
        }

        val infoSubscribe = InfoApi.instance.fetchInfoList(page)
                .compose(SchedulerHelper.switchToMain<DataList<Info>>())
                .subscribe({ result ->
                    view.setLoadingIndicator(false)
                    result.data?.let {
                        // This is only updated when data is present. On page 3 of 3 it becomes
                        // false, so later paged loads stop. A refresh ignores it and resets it
                        // from page 1.
                        hasMore = page < result.pageCount
                        if (needRefresh)
                            view.initInfos(it)
                        else
                            view.showMoreInfos(it)
                    }
                }, errorHandler)
        subscriptions.add(infoSubscribe)
    }
}
