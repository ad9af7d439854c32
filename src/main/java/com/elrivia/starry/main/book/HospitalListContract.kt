/*
 * Pairs the hospital list screen with its presenter: the presenter loads a first or numbered later
 * page for optional area and level filters, and the view shows results or that none remain.
 */
package com.elrivia.starry.main.book

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Hospital

interface HospitalListContract {
    interface View : BaseView<Presenter> {
        fun initHospitals(hospitals: List<Hospital>?)

        fun showMoreHospitals(hospitals: List<Hospital>?)

        fun showNoMore()
    }

    interface Presenter : BasePresenter {
        fun initHospitals(areaId: Int?, levelId: Int?)

        fun fetchMoreHospitals(page: Int , areaId: Int?, levelId: Int?)
    }


}
