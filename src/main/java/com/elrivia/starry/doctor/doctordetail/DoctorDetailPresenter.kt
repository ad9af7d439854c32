/*
 * Loads one doctor's detail and a list of similar doctors for the given id, passes both to the
 * view, and can add that doctor to the member's favourites. subscribe starts the two fetches.
 * Every request's disposable joins the one subscriptions container, and unsubscribe disposes it to
 * cancel whatever is still running; anything added after that is disposed at once.
 */
package com.elrivia.starry.doctor.doctordetail

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.DoctorApi
import com.elrivia.starry.common.data.source.remote.MemberApi
import io.reactivex.disposables.CompositeDisposable

class DoctorDetailPresenter(val view: DoctorDetailContract.View, val id: Int) : DoctorDetailContract.Presenter {

    val subscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Lazy, so addFav reads it once on first use and then keeps it, while fetchDoctor reads
     * AccountManager afresh on each call.
     */
    private val memberNo by lazy { AccountManager.memberNo }

    private val memberType by lazy { AccountManager.memberType }

    override fun subscribe() {
        fetchDoctor()
        fetchSameDoctor()
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun fetchDoctor() {
        val doctorSubscribe = DoctorApi.instance.fetchDoctorDetail(id, AccountManager.memberNo, AccountManager.memberType)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    // The indicator is cleared on both the success and the error path.
                    view.setLoadingIndicator(false)
                    view.initDoctor(it)
                }, RetrofitErrorHandler {
                    view.setLoadingIndicator(false)
                    view.showEmpty()
                })
        subscriptions.add(doctorSubscribe)
    }

    override fun fetchSameDoctor() {
        val sameDoctorSubscribe = DoctorApi.instance.fetchSameDoctors(id)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    // Only the response's data list goes to the view, and a failure leaves the
                    // section untouched.
                    view.initSameDoctor(it.data)
                }, RetrofitErrorHandler {
                    // do nothing
                })
        subscriptions.add(sameDoctorSubscribe)
    }

    override fun addFav() {
        // Does nothing unless both member number and type are set; the request joins subscriptions,
        // so unsubscribe cancels it.
        memberNo?.let { no ->
            memberType?.let { type ->
                MemberApi.instance.addMemberFav(no, type, id)
                        .compose(SchedulerHelper.switchToMain())
                        .subscribe({
                            // Errors on this request are dropped, so a message appears only on
                            // success.
                            view.showFavResult(it.message)
                        }, RetrofitErrorHandler {

                        }).apply {
                            subscriptions.add(this)
                        }
            }
        }
    }

}
