/*
 * Pairs the doctor list view and presenter: the presenter loads a first batch or a given page, and
 * the view shows it, appends it, or reports no more.
 */
package com.elrivia.starry.doctor.doctorlist

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Doctor

interface DoctorListContract {
    interface View : BaseView<Presenter> {
        fun initDoctors(doctors: List<Doctor>?)

        fun showMoreDoctors(doctors: List<Doctor>?)

        fun showNoMore()
    }

    interface Presenter : BasePresenter {
        fun initDoctors()

        fun fetchMoreDoctors(page: Int)
    }
}
