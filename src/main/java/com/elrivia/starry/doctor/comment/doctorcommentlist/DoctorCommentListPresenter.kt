/*
 * Loads a doctor's comments page by page from the remote API and hands them to the view. A refresh
 * always asks for page 1 and resets the view's list. Later pages are requested only while the last
 * response said more remain. Each request shows the loading indicator, delivers its result on the
 * main thread, and is tracked so unsubscribe can cancel it.
 */
package com.elrivia.starry.doctor.comment.doctorcommentlist

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.Comment
import com.elrivia.starry.common.data.DataList
import com.elrivia.starry.common.data.source.remote.DoctorApi
import io.reactivex.disposables.CompositeDisposable

class DoctorCommentListPresenter(
        val view: DoctorCommentListContract.View,
        val doctorId: Int
) : DoctorCommentListContract.Presenter {

    val subscriptions = CompositeDisposable()

    private var hasMore = true

    override fun subscribe() {
        initComments()
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun initComments() {
        fetchComments(true)
    }

    override fun fetchMoreComments(page: Int) {
        fetchComments(false, page)
    }

    private fun fetchComments(needRefresh: Boolean, page: Int = 1) {
        // A refresh ignores hasMore; only further pages are refused once it is false.
        if (!(needRefresh || hasMore)) {
            view.showNoMore()
        } else {
            view.setLoadingIndicator(true)
            val commentSubscribe = DoctorApi.instance.fetchDoctorComments(doctorId, page = page)
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe({ result: DataList<Comment> ->
                        view.setLoadingIndicator(false)
                        result.data?.let {
                            // For example, page 3 with a pageCount of 3 sets hasMore to false, so
                            // the next fetchMoreComments only calls showNoMore.
                            hasMore = page < result.pageCount
                            if (needRefresh) {
                                view.initComments(it)
                            } else {
                                view.showMoreComments(it)
                            }
                        }
                    }, RetrofitErrorHandler {
                        view.setLoadingIndicator(false)
                    })
            subscriptions.add(commentSubscribe)
        }
    }
}
