/*
 * Pairs the video list view and presenter: the presenter loads the first page or a later page, and
 * the view shows a fresh list, an appended page or a no-more notice.
 */
package com.elrivia.starry.video.videolist

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Video

interface VideoListContract {

    interface View : BaseView<VideoListContract.Presenter> {
        fun initVideos(videos: List<Video>?)
        fun showMoreVideos(videos: List<Video>?)
        fun showNoMore()
    }

    interface Presenter : BasePresenter {
        fun initVideos()
        fun fetchMoreVideos(page: Int)
    }
}
