/*
 * Fetches one clinic rule for the stored hospital and guide ids and passes it to the view through
 * SchedulerHelper.switchToMain. Errors are only printed. Every request joins one
 * CompositeDisposable, so unsubscribe cancels all pending ones.
 */
package com.elrivia.starry.doctor.clinicrule

import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.HospitalApi
import io.reactivex.disposables.CompositeDisposable

class ClinicRulePresenter(val view: ClinicRuleContract.View, val hospitalId: Int, val guideId: Int) : ClinicRuleContract.Presenter {

    val subscriptions = CompositeDisposable()

    override fun subscribe() {
        fetchRule(hospitalId)
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun fetchRule(id: Int) {
        HospitalApi.instance.fetchHospitalRule(hospitalId, guideId)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({ view.initRule(it) }, Throwable::printStackTrace).apply {
                    subscriptions.add(this)
                }
    }
}
