/*
 * Loads disease pages for one id from DiseaseApi and delivers them to the view on the main thread.
 * A refresh requests page 1 and replaces the list; a load-more requests the given page and appends
 * it, unless the last response showed no pages remain. Each subscription is collected so
 * unsubscribe disposes them together.
 */
package com.elrivia.starry.disease.diseaselist

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.DiseaseApi
import io.reactivex.disposables.CompositeDisposable

class DiseaseListPresenter (val view: DiseaseListContract.View,
                            val id: Int)
    : DiseaseListContract.Presenter {

    private var hasMore = true
    val subscriptions = CompositeDisposable()

    override fun subscribe() {
        initDiseases()
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun initDiseases() {
        fetchDiseases(true, id)
    }

    override fun fetchMoreDiseases(page: Int) {
        fetchDiseases(false, id, page)
    }

    private fun fetchDiseases(needRefresh: Boolean, positionId: Int, page: Int = 1) {
        if (!needRefresh && !hasMore) {
            view.showNoMore()
        } else {
            view.setLoadingIndicator(true)
            val subscription = DiseaseApi.instance
                    .fetchDiseaseList(page, positionId)
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe({ result ->
                        view.setLoadingIndicator(false)
                        result.data?.let {
                            // For page 2 with a pageCount of 3 this stays true; page 3 of 3 sets
                            // it false, so later load-more calls only reach showNoMore.
                            hasMore = page < result.pageCount
                            if (needRefresh) view.initDiseases(it)
                            else view.showMoreDiseases(it)
                        }
                    }, RetrofitErrorHandler {
                        // On any error the spinner is cleared and the empty view is shown, even
                        // when items are already listed.
                        view.setLoadingIndicator(false)
                        view.showEmpty()
                    })
            subscriptions.add(subscription)
        }
    }
}
