package com.elrivia.starry.search.search

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.SearchApi
import io.reactivex.disposables.CompositeDisposable

/**
 * type is the search type sent to the server: 1 doctor, 2 hospital, 3 disease, or 0 for all three
 * sections at once (SearchActivity).
 */
class SearchPresenter(val view: SearchContract.View, val type: Int) : SearchContract.Presenter {
    val subscriptions = CompositeDisposable()

    private var hasMore = true

    // The screens start the first search themselves, once a keyword is known.
    override fun subscribe() {
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun initSearchResult(keyword: String?) {
        fetchSearchResult(true, 1, keyword)
    }

    override fun fetchMoreSearchResult(page: Int, keyword: String?) {
        fetchSearchResult(false, page, keyword)
    }

    private fun fetchSearchResult(needRefresh: Boolean, page: Int, keyword: String?) {
        if (!needRefresh && !hasMore) {
            view.showNoMore()
            return
        }
        view.setLoadingIndicator(true)
        subscriptions.add(SearchApi.instance.fetchSearchResult(page = page, type = type, keyword = keyword ?: "")
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    view.setLoadingIndicator(false)
                    // The "more" flag of the searched type tells whether a further page exists.
                    hasMore = when (type) {
                        1 -> it.isMoreDoctor
                        2 -> it.isMoreHospital
                        else -> it.isMoreDisease
                    } == 1
                    if (needRefresh) view.initSearchResult(it)
                    else view.showMoreSearchResult(it)
                }, RetrofitErrorHandler {
                    view.setLoadingIndicator(false)
                    view.showEmpty()
                }))
    }
}
