/*
 * Loads doctors for one disease page by page and pushes them into a doctor list view. A refresh
 * replaces the list and later pages append to it. hasMore is set from each response's page count
 * and blocks further paging. Every request joins subscriptions so that unsubscribe can cancel it.
 */
package com.elrivia.starry.disease.diseasedoctor

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.DoctorApi
import com.elrivia.starry.doctor.doctorlist.DoctorListContract

import io.reactivex.disposables.CompositeDisposable

class DiseaseDoctorPresenter(
    val view: DoctorListContract.View,
    val diseaseId: Int
) : DoctorListContract.Presenter {

    val subscriptions = CompositeDisposable()

    /**
     * Starts true, so a load-more call made before any response arrives still fetches.
     */
    private var hasMore: Boolean = true

    override fun subscribe() {
        initDoctors()
    }

    override fun unsubscribe() {
        // Once disposed, the CompositeDisposable disposes any later request as soon as it is
        // added.
        subscriptions.dispose()
    }

    override fun initDoctors() {
        fetchDoctors(true)
    }

    override fun fetchMoreDoctors(page: Int) {
        fetchDoctors(false, page)
    }

    private fun fetchDoctors(needRefresh: Boolean, page: Int = 1) {
        // A refresh always fetches. Load-more is refused once the last page has been reached.
        if (!needRefresh && !hasMore) {
            view.showNoMore()
            return
        }

        view.setLoadingIndicator(true)
        val doctorSubscribe = DoctorApi.instance.fetchDiseaseDoctor(diseaseId, page = page)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    view.setLoadingIndicator(false)
                    // A response without data hides the indicator but leaves the list and hasMore
                    // untouched.
                    val data = it.data ?: return@subscribe

                    // Example: page 3 with pageCount 3 gives false, so the next load-more shows
                    // no-more instead of fetching.
                    hasMore = page < it.pageCount

                    if (needRefresh) {
                        view.initDoctors(data)
                    } else {
                        view.showMoreDoctors(data)
                    }
                }, RetrofitErrorHandler {
                    view.setLoadingIndicator(false)
                    view.showEmpty()
                })

        subscriptions.add(doctorSubscribe)
    }
}
