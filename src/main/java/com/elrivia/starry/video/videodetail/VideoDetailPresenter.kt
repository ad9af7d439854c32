/*
 * Loads the doctor linked to a video for the detail screen. subscribe triggers a single fetch that
 * sends the current account's member number and type. The result or error comes back on the main
 * thread through the view callbacks.
 */
package com.elrivia.starry.video.videodetail

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.DoctorApi
import io.reactivex.disposables.CompositeDisposable

class VideoDetailPresenter(val view: VideoDetailContract.View, val doctorId: Int) : VideoDetailContract.Presenter {
    val subscriptions = CompositeDisposable()

    override fun subscribe() {
        fetchDoctor()
    }

    override fun unsubscribe() {
        // Once disposed, the composite also disposes anything added later, so a fetch started
        // after this is cancelled at once.
        subscriptions.dispose()
    }

    override fun fetchDoctor() {
        // The spinner is turned off on both the success path and the error path, so the view never
        // stays in the loading state after a response.
        view.setLoadingIndicator(true)
        val errorHandler = RetrofitErrorHandler { _ ->
            view.setLoadingIndicator(false)
            view.showEmpty()
        }
        subscriptions.add(DoctorApi.instance.fetchDoctorDetail(doctorId, AccountManager.memberNo, AccountManager.memberType)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    view.setLoadingIndicator(false)
                    view.initDoctor(it)
                }, errorHandler))
    }
}
