/*
 * Contract between the home screen and its presenter.
 */
package com.elrivia.starry.main.home

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Ad
import com.elrivia.starry.common.data.Video

interface HomeContract {
    interface Presenter : BasePresenter {
        fun fetchData()
    }

    /**
     * The view receives the ads and the videos through two separate calls.
     */
    interface View : BaseView<Presenter> {
        fun showAds(ads: List<Ad>)
        fun showVideos(videos: List<Video>)
    }
}
