/*
 * Loads pages of events from EventApi and hands them to the view: the first page replaces the
 * list, and later pages are appended. subscribe starts page 1, and fetchMoreEvents asks for a
 * given page. hasMore is updated from each response's pageCount, and once it is false, further
 * load-more requests go straight to showNoMore without a network call. Every request's disposable
 * goes into subscriptions so that unsubscribe can cancel whatever is still in flight.
 */
package com.elrivia.starry.event.eventlist

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.EventApi
import io.reactivex.disposables.CompositeDisposable

class EventListPresenter(val view: EventListContract.View) : EventListContract.Presenter {

    val subscriptions: CompositeDisposable

    /**
     * Starts true so the first load-more is allowed. It is only checked for non-refresh loads, so
     * a refresh always hits the network.
     */
    private var hasMore = true

    init {
        subscriptions = CompositeDisposable()
    }

    override fun subscribe() {
        initEvents()
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun initEvents() {
        fetchEvents(true)
    }

    override fun fetchMoreEvents(page: Int) {
        fetchEvents(false, page)
    }


    /**
     * page defaults to 1, so initEvents always asks for the first page.
     */
    private fun fetchEvents(needRefresh: Boolean, page: Int = 1) {
        if (!needRefresh && !hasMore) {
            view.showNoMore()
        } else {
            view.setLoadingIndicator(true)
            // On error the indicator is cleared and showEmpty is called, whether this was a
            // refresh or a load-more.
            val eventSubscribe = EventApi.instance
                    .fetchEventList(page)
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe(
                            { result ->
                                view.setLoadingIndicator(false)
                                result.data?.let {
                                    // For example, page 3 with pageCount 3 gives false, so the
                                    // next fetchMoreEvents only shows no more. If data is null,
                                    // hasMore and the list stay unchanged, but the indicator is
                                    // still cleared.
                                    hasMore = page < result.pageCount
                                    if (needRefresh)
                                        view.initEvents(it)
                                    else
                                        view.showMoreEvents(it)
                                }
                            },
                            RetrofitErrorHandler { view.setLoadingIndicator(false); view.showEmpty() })
            subscriptions.add(eventSubscribe)
        }
    }
}
