/*
 * Pairs the hospital detail screen with its presenter. The presenter loads a hospital by id
 * through fetchHospital and delivers it, possibly null, to the view's initHospital.
 */
package com.elrivia.starry.hospital.hospitaldetail

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Hospital

interface HospitalDetailContract {

    interface View : BaseView<Presenter> {

        fun initHospital(hospital: Hospital?)

    }

    interface Presenter : BasePresenter {

        fun fetchHospital(id: Int)

    }
}
