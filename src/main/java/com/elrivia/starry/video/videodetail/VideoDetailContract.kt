/*
 * Ties the video-detail screen to its presenter: the presenter's fetchDoctor result reaches the
 * screen through initDoctor.
 */
package com.elrivia.starry.video.videodetail

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Doctor

interface VideoDetailContract {
    interface View : BaseView<Presenter>{
        fun initDoctor(doctor: Doctor?)
    }

    interface Presenter : BasePresenter{
        fun fetchDoctor()
    }
}
