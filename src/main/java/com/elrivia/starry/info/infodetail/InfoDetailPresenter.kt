/*
 * Loads one entry by type and id from InfoApi and reports back to the view: the loading indicator
 * goes on, then off again, followed by the entry on success or the empty state on failure. Each
 * request is held in one CompositeDisposable that unsubscribe disposes.
 */
package com.elrivia.starry.info.infodetail

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.Info
import com.elrivia.starry.common.data.source.remote.InfoApi
import io.reactivex.disposables.CompositeDisposable

/**
 * Description: InfoDetailPresenter
 */
class InfoDetailPresenter(val view: InfoDetailContract.View,
                          val type: String,
                          val id: Int) : InfoDetailContract.Presenter {
    val subscriptions: CompositeDisposable = CompositeDisposable()

    override fun subscribe() {
        fetchInfo()
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun fetchInfo() {
        view.setLoadingIndicator(true)
        val onError = RetrofitErrorHandler { _: Throwable ->
            view.setLoadingIndicator(false)
            view.showEmpty()
        }
        val fetchInfoSubscribe = InfoApi.instance.fetchInfoDetail(type, id)
                .compose(SchedulerHelper.switchToMain<Info>())
                .subscribe({ info ->
                    view.setLoadingIndicator(false)
                    view.initInfo(info)
                }, onError)
        // Once the composite has been disposed, RxJava disposes any newly added request at once,
        // so a fetch after unsubscribe delivers nothing.
        subscriptions.add(fetchInfoSubscribe)
    }
}
