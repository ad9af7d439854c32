package com.elrivia.starry.doctor.comment.commentdetail

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Comment

/**
 * Links the comment detail screen to its presenter: fetchComment takes an order id, and
 * initComment receives a possibly null result.
 */
interface DoctorCommentDetailContract {

    interface View : BaseView<Presenter> {

        fun initComment(comment: Comment?)
    }

    interface Presenter : BasePresenter {

        fun fetchComment(id: Long)
    }
}
