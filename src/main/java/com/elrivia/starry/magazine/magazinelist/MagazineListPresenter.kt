/*
 * Loads a paged magazine list from MagazineApi and pushes it into the view, tracking whether more
 * pages exist. subscribe refreshes from page 1, and fetchMoreMagazines appends later pages until a
 * response shows the last page was reached. Every request is added to one CompositeDisposable that
 * unsubscribe disposes.
 */
package com.elrivia.starry.magazine.magazinelist

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.MagazineApi
import io.reactivex.disposables.CompositeDisposable

class MagazineListPresenter(val view: MagazineListContract.View) : MagazineListContract.Presenter {
    val subscriptions = CompositeDisposable()
    /**
     * Updated on each successful response; a refresh ignores it, so reloading page 1 always issues
     * a request.
     */
    private var hasMore = true

    override fun subscribe() {
        initMagazines()
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun initMagazines() {
        fetchMagazines(true)
    }

    override fun fetchMoreMagazines(page: Int) {
        fetchMagazines(false, page)
    }

    private fun fetchMagazines(needRefresh: Boolean, page: Int = 1) {
        if (needRefresh || hasMore){
            view.setLoadingIndicator(true)
            val magazineSubscribe = MagazineApi.instance.fetchMagazineList(page)
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe ({ result ->
                        view.setLoadingIndicator(false)
                        val magazines = result.data
                        if (magazines != null) {
                            // For example, page 2 of pageCount 3 leaves hasMore true, while page 3
                            // sets it false, so the next fetchMoreMagazines goes straight to
                            // showNoMore.
                            hasMore = page < result.pageCount
                            if (needRefresh)
                                view.initMagazines(magazines)
                            else
                                view.showMoreMagazines(magazines)
                        }
                    }, RetrofitErrorHandler {
                        view.setLoadingIndicator(false)
                        // A failed page keeps the rows already shown; a failed first load or
                        // refresh shows the empty view.
                        if (needRefresh) view.showEmpty()
                    })
            subscriptions.add(magazineSubscribe)

        } else {
            view.showNoMore()
        }
    }
}
