/*
 * Pairs the event list view with its presenter. The presenter loads the first events or a numbered
 * later page. The view then replaces the list, appends to it, or reports that nothing more is
 * left.
 */
package com.elrivia.starry.event.eventlist

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Event

/**
 * This specifies the contract between the view and the presenter.
 * EventListActivity 契约
 */
interface EventListContract {

    interface View : BaseView<EventListContract.Presenter> {

        fun initEvents(events: List<Event>?)

        fun showMoreEvents(events: List<Event>?)

        fun showNoMore()

    }

    interface Presenter : BasePresenter {

        fun initEvents()

        fun fetchMoreEvents(page: Int)

    }

}
