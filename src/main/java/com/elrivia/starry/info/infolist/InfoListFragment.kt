/*
 * Shows a pull-to-refresh list of Info items that a bound presenter fills. Swiping down asks for
 * fresh data, and scrolling asks for the page after the count the scroll listener reports. The
 * presenter answers through the view methods: initInfos sets the list, showMoreInfos hands a
 * further page to the adapter, and the rest toggle the spinner, the empty view or a message. Both
 * listeners skip the call while no presenter is bound.
 */
package com.elrivia.starry.info.infolist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.common.data.Info
import com.elrivia.starry.widget.DrScrollListener
import com.elrivia.starry.widget.DrSwipeRefreshLayout
import com.elrivia.starry.widget.RecyclerViewListItemDivider
import io.github.zenbetro.extension.toast

class InfoListFragment : BaseFragment<InfoListContract.Presenter>(), InfoListContract.View {

    private var adapter: InfoListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_info_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<DrSwipeRefreshLayout>(R.id.info_list_refresh).setOnRefreshListener {
            presenter?.initInfos()// 下拉时加载最新数据
        }
        this.view!!.findViewById<RecyclerView>(R.id.info_list_list).layoutManager = LinearLayoutManager(activity)
        this.view!!.findViewById<RecyclerView>(R.id.info_list_list).addItemDecoration(RecyclerViewListItemDivider(activity))
        this.view!!.findViewById<RecyclerView>(R.id.info_list_list).addOnScrollListener(DrScrollListener { count ->
            // next page derived from the loaded item count, 20 items per page
            val nextPage = Math.ceil(count / 20.0 + 1).toInt()
            presenter?.fetchMoreInfos(nextPage)
        })
    }

    override fun bindPresenter(presenter: InfoListContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        // The change is posted to the layout's queue rather than set at once, so it runs on the UI
        // thread.
        view!!.findViewById<DrSwipeRefreshLayout>(R.id.info_list_refresh).post { view!!.findViewById<DrSwipeRefreshLayout>(R.id.info_list_refresh).isRefreshing = active }
    }

    override fun initInfos(infos: List<Info>?) {
        // The adapter is built only on the first call, with that first list. A later call finds it
        // already attached and passes the new list to updateData with true.
        if (adapter == null)
            adapter = InfoListAdapter(activity, infos)
        if (view!!.findViewById<RecyclerView>(R.id.info_list_list).adapter == null)
            view!!.findViewById<RecyclerView>(R.id.info_list_list).adapter = adapter
        else
            adapter?.updateData(infos, true)
    }

    override fun showMoreInfos(infos: List<Info>?) {
        adapter?.updateData(infos, false)
    }

    override fun showEmpty() {
        emptyView?.visibility = View.VISIBLE
    }

    override fun showNoMore() {
        // The spinner is stopped here because the presenter returns before loading and will not
        // turn it off itself.
        setLoadingIndicator(false)
        activity.toast("没有更多公告")
    }
}
