/*
 * Shows the member's orders in a list that supports pull-to-refresh and paged loading, with a
 * presenter doing the fetching through the view contract. The presenter calls initOrders to
 * replace the list and showMoreOrders to append a page, while one adapter is kept across calls. A
 * local broadcast sent when a comment is finished triggers the same full reload as pulling to
 * refresh. The showComment argument is handed to the adapter when it is built.
 */
package com.elrivia.starry.mine.order

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Order
import com.elrivia.starry.common.data.OrderList
import com.elrivia.starry.widget.DrScrollListener
import com.elrivia.starry.widget.DrSwipeRefreshLayout

class OrderListFragment : BaseFragment<OrderListContract.Presenter>(), OrderListContract.View {

    /**
     * Obtained when the fragment is constructed, from a context held outside the fragment, so it
     * does not wait for attachment.
     */
    private val broadcastManager = LocalBroadcastManager.getInstance(CommonHelper.sContext)
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Constant.COMMENT_FINISH -> {//评价后刷新列表
                    presenter?.initOrders()
                }
            }
        }
    }

    /**
     * Read from the arguments on first use, which is the first initOrders call, so the arguments
     * must be set before then; with no arguments it is false.
     */
    private val showComment: Boolean by lazy {
        arguments?.getBoolean(Constant.SHOW_COMMENT_EXTRA) ?: false
    }

    private var adapter: OrderListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_mine_order_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val filter = IntentFilter()
        filter.addAction(Constant.COMMENT_FINISH)
        // Registered once per view creation and unregistered in onDestroyView, so the receiver
        // lives as long as the view it reloads.
        broadcastManager.registerReceiver(broadcastReceiver, filter)

        getView().findViewById<DrSwipeRefreshLayout>(R.id.mine_order_list_refresh).setOnRefreshListener {
            presenter?.initOrders()
        }

        getView().findViewById<RecyclerView>(R.id.mine_order_list_list).layoutManager = LinearLayoutManager(activity)

        getView().findViewById<RecyclerView>(R.id.mine_order_list_list).addOnScrollListener(DrScrollListener { totalCount ->
            val page = Math.ceil((totalCount.toDouble() / 20.0) + 1).toInt()
            presenter?.fetchMoreOrders(page)
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This matches the registration in onViewCreated, so a broadcast never reaches a destroyed
        // view.
        broadcastManager.unregisterReceiver(broadcastReceiver)
    }

    override fun bindPresenter(presenter: OrderListContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        // The change is posted to the refresh layout, so it runs later on the main thread, after
        // whatever is already queued there.
        getView().findViewById<DrSwipeRefreshLayout>(R.id.mine_order_list_refresh).post {
            getView().findViewById<DrSwipeRefreshLayout>(R.id.mine_order_list_refresh).isRefreshing = active
        }
    }

    override fun showEmpty() {
        emptyView?.visibility = View.VISIBLE
    }

    override fun initOrders(orderList: OrderList?) {
        val orders = orderList?.data
        // A load that arrives hides the empty view an earlier failed load showed.
        emptyView?.visibility = View.GONE
        // The adapter is built with the first result and the hint, and again for a recreated view,
        // which has none attached; later loads only swap its data, so a changed
        // cancelConfirmHint is not picked up.
        if (adapter == null || getView().findViewById<RecyclerView>(R.id.mine_order_list_list).adapter == null)
            adapter = OrderListAdapter(activity, orders, showComment, orderList?.cancelConfirmHint)

        if (getView().findViewById<RecyclerView>(R.id.mine_order_list_list).adapter == null)
            getView().findViewById<RecyclerView>(R.id.mine_order_list_list).adapter = adapter
        else adapter?.updateData(orders, true)
    }

    override fun showMoreOrders(orders: List<Order>?) {
        adapter?.updateData(orders, false)
    }

    override fun showNoMore() {

    }
}
