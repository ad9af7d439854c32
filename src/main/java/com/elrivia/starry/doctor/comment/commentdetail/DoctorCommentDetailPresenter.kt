/*
 * Loads one comment for the order id given to the constructor and passes it to the view. subscribe
 * starts the fetch, and the request's disposable is added to subscriptions so unsubscribe can
 * dispose it. The loading indicator is switched on before the request and off in both the success
 * and the error handler.
 */
package com.elrivia.starry.doctor.comment.commentdetail

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.MemberApi

import io.reactivex.disposables.CompositeDisposable

class DoctorCommentDetailPresenter(
        val view: DoctorCommentDetailContract.View,
        val id: Long) : DoctorCommentDetailContract.Presenter {

    private val memberNo by lazy { AccountManager.memberNo }
    private val memberType by lazy { AccountManager.memberType }

    val subscriptions: CompositeDisposable = CompositeDisposable()

    override fun subscribe() {
        fetchComment(id)
    }

    override fun unsubscribe() {
        // Cancels any pending fetch so no callback reaches the view after it is torn down.
        subscriptions.dispose()
    }

    override fun fetchComment(id: Long) {
        view.setLoadingIndicator(true)
        // The request is sent only when both account values are non-null, and the !! on the next
        // line relies on this check; otherwise the indicator goes off again.
        if (memberNo != null && memberType != null) {
            val commentSubscribe = MemberApi.instance.fetchCommentByOrder(memberNo!!, memberType!!, id)
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe(
                            {
                                view.setLoadingIndicator(false)
                                // Only the first element of data is used; a null data list hides
                                // the indicator and leaves the view otherwise unchanged.
                                val comment = it.data?.get(0)
                                if (comment != null)
                                    view.initComment(comment)
                            },
                            RetrofitErrorHandler {
                                // A failed request shows the empty state instead of a comment.
                                view.setLoadingIndicator(false)
                                view.showEmpty()
                            }
                    )
            subscriptions.add(commentSubscribe)
        } else {
            view.setLoadingIndicator(false)
        }
    }
}
