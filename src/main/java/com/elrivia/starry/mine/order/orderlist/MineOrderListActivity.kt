/*
 * Shows the order list: reuses or adds an OrderListFragment in the content container, then wraps
 * it in a new OrderListPresenter and binds that presenter back to the fragment.
 */
package com.elrivia.starry.mine.order.orderlist

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.mine.order.OrderListContract
import com.elrivia.starry.mine.order.OrderListFragment
import com.elrivia.starry.mine.order.OrderListPresenter
import io.github.zenbetro.extension.addFragment

/**
 * 我的订单
 * */
class MineOrderListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_order_list)

        setupView()
    }

    private fun setupView() {
        // Looking up by container id reuses a fragment restored after recreation rather than
        // adding a duplicate.
        val orderListFragment = supportFragmentManager.findFragmentById(R.id.mine_order_list_content) ?: run {
            val fragment = OrderListFragment()
            addFragment(R.id.mine_order_list_content, fragment)
            fragment
        }

        // The cast throws if whatever sits in the container does not implement
        // OrderListContract.View.
        val presenter = OrderListPresenter(orderListFragment as OrderListContract.View)
        orderListFragment.bindPresenter(presenter)
    }

}
