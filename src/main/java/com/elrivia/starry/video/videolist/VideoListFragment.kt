/*
 * Shows the paged video list and turns user gestures into presenter calls: pull-to-refresh reloads
 * from the first page, and scrolling asks for the next page. The presenter is injected through
 * bindPresenter and answers through the View methods, which create the adapter on the first result
 * and afterwards replace or append its data.
 */
package com.elrivia.starry.video.videolist

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.common.data.Video
import com.elrivia.starry.widget.DrScrollListener
import com.elrivia.starry.widget.RecyclerViewListItemDivider
import io.github.zenbetro.extension.toast
import kotlinx.android.synthetic.main.fragment_videolist.*

class VideoListFragment : BaseFragment<VideoListContract.Presenter>(), VideoListContract.View {
    override var presenter: VideoListContract.Presenter? = null
    private var adapter: VideoListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_videolist, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videolist_refresh.setOnRefreshListener {
            presenter?.initVideos()
        }
        videolist_list.layoutManager = LinearLayoutManager(activity)
        videolist_list.addItemDecoration(RecyclerViewListItemDivider(activity))
        // For a count of 20 this asks for page 2; a count of 25 gives ceil(2.25) = 3.
        videolist_list.addOnScrollListener(DrScrollListener { count ->
            // Next page number derived from the loaded item count, 20 items per page
            val page = Math.ceil(count / 20.0 + 1).toInt()
            presenter?.fetchMoreVideos(page)
        })
    }

    override fun bindPresenter(presenter: VideoListContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        // Posting runs the change on the view's own message queue after pending work rather than
        // immediately.
        videolist_refresh.post { videolist_refresh.isRefreshing = active }
    }

    override fun initVideos(videos: List<Video>?) {
        // The first result creates the adapter with its list; later refreshes keep the same
        // adapter and replace its data, since the list already holds it.
        if (adapter == null) {
            adapter = VideoListAdapter(activity, videos)
        }
        if (videolist_list.adapter == null) {
            videolist_list.adapter = adapter
        } else {
            adapter?.updateData(videos, true)
        }
    }

    override fun showMoreVideos(videos: List<Video>?) {
        adapter?.updateData(videos, false)
    }

    override fun showEmpty() {
        emptyView?.visibility = View.VISIBLE
    }

    override fun showNoMore() {
        // Stops the spinner, since the presenter shows this notice without starting a fetch that
        // would clear it.
        setLoadingIndicator(false)
        activity?.toast("没有更多视频")
    }
}
