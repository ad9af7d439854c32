/*
 * Defines the order list screen's view and presenter: the presenter loads the first page or a
 * given page, and the view shows the first result, an appended page or the end of the list.
 */
package com.elrivia.starry.mine.order

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Order
import com.elrivia.starry.common.data.OrderList

interface OrderListContract {
    interface View : BaseView<Presenter> {
        fun initOrders(orderList: OrderList?)

        fun showMoreOrders(orders: List<Order>?)

        fun showNoMore()
    }

    interface Presenter : BasePresenter {
        fun initOrders()

        fun fetchMoreOrders(page: Int)
    }
}
