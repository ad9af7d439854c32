/*
 * Fetches consult pages from ConsultApi, switches results onto the main thread and forwards them
 * to the view. A refresh always fetches page 1 and replaces the list, while a later page is
 * appended. hasMore is updated from each response's page count and blocks further paging once the
 * last page has arrived. subscribe triggers the first load.
 */
package com.elrivia.starry.consult.consultlist

import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.ConsultApi
import io.reactivex.disposables.CompositeDisposable

class ConsultListPresenter(val view: ConsultListContract.View): ConsultListContract.Presenter {

    val subscriptions = CompositeDisposable()

    /**
     * Starts true so the first scroll-triggered fetch is allowed before any response has arrived.
     */
    private var hasMore = true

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
        // A refresh runs regardless of hasMore, so pull-to-refresh still works after the end has
        // been reached.
        if (needRefresh || hasMore) {
            view.setLoadingIndicator(true)

            with(ConsultApi.instance) {
                fetchConsultList(page)
                        .compose(SchedulerHelper.switchToMain())
                        .subscribe({ result ->
                            view.setLoadingIndicator(false)
                            result.data?.let {
                                // For example, page 3 of pageCount 3 sets hasMore false. A
                                // response with null data leaves hasMore and the list unchanged;
                                // only the spinner stops.
                                hasMore = page < result.pageCount
                                when (needRefresh) {
                                    true -> view.initConsults(it)
                                    else -> view.showMoreConsults(it)
                                }
                            }
                        }, {
                            it.printStackTrace()
                            view.setLoadingIndicator(false)
                        }).apply {
                            subscriptions.add(this)
                        }
            }
        } else {
            view.showNoMore()
        }
    }
}
