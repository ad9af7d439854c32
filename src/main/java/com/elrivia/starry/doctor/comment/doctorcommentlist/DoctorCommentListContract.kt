/*
 * Pairs the comment list screen with its presenter: the presenter loads pages and tells the view
 * to replace the list, append to it, or report that none remain.
 */
package com.elrivia.starry.doctor.comment.doctorcommentlist

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Comment

interface DoctorCommentListContract {
    interface View : BaseView<Presenter> {
        fun initComments(comments: List<Comment>?)
        fun showMoreComments(comments: List<Comment>?)
        fun showNoMore()
    }

    interface Presenter : BasePresenter {
        fun initComments()
        fun fetchMoreComments(page: Int)
    }
}
