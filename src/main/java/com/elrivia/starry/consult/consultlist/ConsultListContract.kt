/*
 * Pairs a view that shows a first page, appended pages or an end-of-list signal with a presenter
 * that loads the first page or a numbered later page.
 */
package com.elrivia.starry.consult.consultlist

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Consult

interface ConsultListContract {

    interface View: BaseView<Presenter> {

        fun initConsults(consults: List<Consult>?)

        fun showMoreConsults(consults: List<Consult>?)

        fun showNoMore()
    }

    interface Presenter: BasePresenter {

        fun initConsults()

        fun fetchMoreConsults(page: Int)
    }
}
