/*
 * Loads one hospital's detail through HospitalApi when subscribed and hands it to the view,
 * showing the loading indicator until the request succeeds or fails. The request's disposable is
 * kept in a shared composite so that unsubscribe cancels any call still running.
 */
package com.elrivia.starry.hospital.hospitaldetail

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.Hospital
import com.elrivia.starry.common.data.source.remote.HospitalApi
import io.reactivex.disposables.CompositeDisposable

class HospitalDetailPresenter(val view: HospitalDetailContract.View, val id: Int) :
        HospitalDetailContract.Presenter {

    val subscriptions = CompositeDisposable()

    override fun subscribe() {
        fetchHospital(id)
    }

    override fun unsubscribe() {
        // Once disposed, the composite also disposes anything added later, so subscribe must not
        // be called again after this.
        subscriptions.dispose()
    }

    override fun fetchHospital(id: Int) {
        view.setLoadingIndicator(true)
        val hospitalSubscribe = HospitalApi.instance.fetchHospitalDetail(id)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({ hospital: Hospital ->
                    view.setLoadingIndicator(false)
                    view.initHospital(hospital)
                }, RetrofitErrorHandler {
                    view.setLoadingIndicator(false)
                    view.showEmpty()
                })
        subscriptions.add(hospitalSubscribe)
    }
}
