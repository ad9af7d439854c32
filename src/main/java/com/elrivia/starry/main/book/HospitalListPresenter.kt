/*
 * Loads a paged hospital list, optionally filtered by area and level, and hands each page to the
 * view either as a fresh list or as rows to append. Both public loaders go through fetchHospitals,
 * which records in hasMore whether the server reported further pages. Every request's disposable
 * goes into the shared subscriptions, so unsubscribe cancels any call still in flight.
 */
package com.elrivia.starry.main.book

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.HospitalApi

import io.reactivex.disposables.CompositeDisposable

class HospitalListPresenter(val view: HospitalListContract.View) : HospitalListContract.Presenter {
    val subscriptions = CompositeDisposable()
    /**
     * Starts true so the first request is never blocked; it only changes after a successful
     * response that carries data.
     */
    private var hasMore = true

    /**
     * The first load is page 1 with no area or level filter.
     */
    override fun subscribe() {
        initHospitals(null, null)
    }

    override fun unsubscribe() {
        // After this, RxJava's CompositeDisposable disposes any disposable added later at once, so
        // later requests will not reach the view.
        subscriptions.dispose()
    }

    override fun initHospitals(areaId: Int?, levelId: Int?) {
        fetchHospitals(true, 1, areaId, levelId)
    }

    override fun fetchMoreHospitals(page: Int, areaId: Int?, levelId: Int?) {
        fetchHospitals(false, page, areaId, levelId)
    }

    private fun fetchHospitals(
        needRefresh: Boolean,
        page: Int = 1,
        areaId: Int? = null,
        levelId: Int? = null
    ) {
        // A refresh skips this check, so a new filter restarts paging even after the last page was
        // reached.
        if (!needRefresh && !hasMore) {
            view.showNoMore()
            return
        }
        view.setLoadingIndicator(true)

        val hospitalDisposable = HospitalApi.instance
                .fetchHospitalList(page, areaId = areaId, levelId = levelId)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({ dataList ->
                    view.setLoadingIndicator(false)
                    // A response with null data only turns off the indicator, leaving both the
                    // list and hasMore as they were.
                    dataList.data?.also { hospitals ->
                        hasMore = page < dataList.pageCount
                        if (needRefresh) {
                            view.initHospitals(hospitals)
                        } else {
                            view.showMoreHospitals(hospitals)
                        }
                    }
                }, RetrofitErrorHandler {
                    view.setLoadingIndicator(false)
                    // A failed page keeps the rows already shown.
                    if (needRefresh) view.showEmpty()
                })
        subscriptions.add(hospitalDisposable)
    }
}
