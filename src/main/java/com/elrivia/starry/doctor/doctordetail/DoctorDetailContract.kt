/*
 * Links the doctor detail screen to its presenter: the presenter fetches the doctor, similar
 * doctors and favourites, and reports back through the View methods.
 */
package com.elrivia.starry.doctor.doctordetail

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Doctor

interface DoctorDetailContract {

    interface View : BaseView<Presenter> {

        fun initDoctor(doctor: Doctor?)

        fun initSameDoctor(doctors: List<Doctor>?)

        fun showFavResult(message: String)
    }

    interface Presenter : BasePresenter {

        fun fetchDoctor()

        fun fetchSameDoctor()

        fun addFav()
    }
}
