/*
 * Loads pages of videos from the remote API and hands them to the view, keeping a flag that tells
 * whether further pages exist. Every request goes through fetchVideos, which shows the loading
 * indicator, switches results to the main thread and either replaces the list (page 1) or appends
 * the page; each subscription is collected so unsubscribe can cancel them all.
 */
package com.elrivia.starry.video.videolist

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.VideoApi
import io.reactivex.disposables.CompositeDisposable

class VideoListPresenter(val view: VideoListContract.View) : VideoListContract.Presenter {
    val subscriptions = CompositeDisposable()
    /**
     * Set from each response's pageCount; only a page request, never a refresh, is refused while
     * it is false.
     */
    private var hasMore = true

    override fun subscribe() {
        initVideos()
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun initVideos() {
        fetchVideos(true)
    }

    override fun fetchMoreVideos(page: Int) {
        fetchVideos(false, page)
    }

    private fun fetchVideos(needRefresh: Boolean, page: Int = 1) {
        if (!needRefresh && !hasMore) {
            view.showNoMore()
        } else {
            view.setLoadingIndicator(true)
            val videoSubscribe = VideoApi.instance.fetchVideoList(page = page)
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe({
                        view.setLoadingIndicator(false)
                        val videos = it.data
                        // A response without data only hides the indicator and leaves hasMore
                        // unchanged.
                        videos ?: let {
                            return@subscribe
                        }
                        // For example, page 3 of pageCount 3 sets false, so the next scroll shows
                        // the no-more notice instead of fetching.
                        hasMore = page < it.pageCount
                        if (needRefresh) {
                            view.initVideos(videos)
                        } else {
                            view.showMoreVideos(videos)
                        }
                    }, RetrofitErrorHandler {
                        view.setLoadingIndicator(false)
                        view.showEmpty()
                    })
            subscriptions.add(videoSubscribe)
        }
    }
}
