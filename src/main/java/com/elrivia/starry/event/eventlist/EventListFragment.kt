/*
 * Shows events in a pull-to-refresh RecyclerView and passes user actions to the presenter. Pulling
 * down calls initEvents, and scrolling calls fetchMoreEvents with a page number worked out from
 * the count. The presenter answers through initEvents, showMoreEvents and showNoMore. The adapter
 * is created on the first initEvents and kept afterwards, so later results reach it through
 * updateData.
 */
package com.elrivia.starry.event.eventlist

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.common.data.Event
import com.elrivia.starry.widget.DrScrollListener
import com.elrivia.starry.widget.DrSwipeRefreshLayout
import com.elrivia.starry.widget.RecyclerViewListItemDivider

import io.github.zenbetro.extension.toast

/**
 * 公告列表
 */
class EventListFragment : BaseFragment<EventListContract.Presenter>(), EventListContract.View {

    private var adapter: EventListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_event_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<DrSwipeRefreshLayout>(R.id.event_list_refresh).setOnRefreshListener {
            // 下拉刷新的监听
            presenter?.initEvents()
        }
        // Set up events view
        this.view!!.findViewById<RecyclerView>(R.id.event_list_list).layoutManager = LinearLayoutManager(activity)
        this.view!!.findViewById<RecyclerView>(R.id.event_list_list).addItemDecoration(RecyclerViewListItemDivider(requireActivity()))
        this.view!!.findViewById<RecyclerView>(R.id.event_list_list).addOnScrollListener(DrScrollListener { count ->
            val page = Math.ceil(count.div(20.toDouble()).plus(1)).toInt()
            presenter?.fetchMoreEvents(page)
        })
    }

    override fun bindPresenter(presenter: EventListContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        // Posting defers the change to the view's main-thread queue, so it runs after pending
        // layout work.
        view!!.findViewById<DrSwipeRefreshLayout>(R.id.event_list_refresh).post {
            // 用于主动刷新
            view!!.findViewById<DrSwipeRefreshLayout>(R.id.event_list_refresh).isRefreshing = active
        }

    }

    override fun initEvents(events: List<Event>?) {
        // The first list goes into the constructor, and the same adapter is reused later.
        if (null == adapter) {
            adapter = EventListAdapter(requireActivity(), events)
        }
        // The first call attaches the adapter, which already holds the list; later calls replace
        // the list through updateData.
        if (null == view!!.findViewById<RecyclerView>(R.id.event_list_list).adapter) {
            // RecyclerView尚未设置adapter时首次绑定
            view!!.findViewById<RecyclerView>(R.id.event_list_list).adapter = adapter
        } else {
            adapter?.updateData(events, true)
        }
    }

    override fun showMoreEvents(events: List<Event>?) {
        adapter?.updateData(events, false)
    }

    override fun showEmpty() {
        // Does nothing if emptyView is null.
        emptyView?.visibility = View.VISIBLE
    }

    override fun showNoMore() {
        // Stops the refresh spinner before telling the user there are no more events.
        setLoadingIndicator(false)
        activity.toast("没有更多公告")
    }

}
