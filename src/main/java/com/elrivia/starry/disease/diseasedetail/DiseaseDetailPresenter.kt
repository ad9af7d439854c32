/*
 * Fetches one disease's detail on subscribe and hands it to the view on the main thread. The
 * request is kept in a CompositeDisposable so that unsubscribe cancels it. On failure the view
 * clears its loading state and shows the empty state.
 */
package com.elrivia.starry.disease.diseasedetail

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.DiseaseApi
import io.reactivex.disposables.CompositeDisposable

/**
 * id is the one fetched on subscribe, though fetchDisease can also be called directly with another
 * id.
 */
class DiseaseDetailPresenter(val view: DiseaseDetailContract.View, val id: Int) : DiseaseDetailContract.Presenter {
    val subscriptions = CompositeDisposable()

    override fun subscribe() {
        fetchDisease(id)
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun fetchDisease(id: Int) {
        val diseaseSubscribe = DiseaseApi.instance
                .fetchDiseaseDetail(id)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    view.setLoadingIndicator(false)
                    view.initDisease(it)
                }, RetrofitErrorHandler {
                    view.setLoadingIndicator(false)
                    view.showEmpty()
                })
        // A CompositeDisposable that is already disposed disposes anything added to it, so a fetch
        // after unsubscribe delivers nothing to the view.
        subscriptions.add(diseaseSubscribe)
    }
}
