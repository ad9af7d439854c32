/*
 * Shows the consult list with pull-to-refresh, infinite scrolling and a create button. The
 * presenter must be bound before the refresh or scroll listeners fire, since both go through the
 * nullable presenter. The first page arrives through initConsults, which creates and attaches the
 * adapter once. Later pages go to showMoreConsults, and showNoMore only stops the spinner. The
 * create button opens the editor for activated accounts and the mobile login screen otherwise.
 */
package com.elrivia.starry.consult.consultlist

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.account.login.MobileLoginActivity
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.data.Consult
import com.elrivia.starry.common.widget.RoundButton
import com.elrivia.starry.consult.consultedit.ConsultEditActivity
import com.elrivia.starry.widget.DrScrollListener
import com.elrivia.starry.widget.DrSwipeRefreshLayout
import com.elrivia.starry.widget.RecyclerViewListItemDivider
import io.github.zenbetro.extension.click

class ConsultListFragment: BaseFragment<ConsultListContract.Presenter>(), ConsultListContract.View {

    private var adapter: ConsultListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_consult_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh reloads page 1 and replaces the list.
        this.view.findViewById<DrSwipeRefreshLayout>(R.id.consult_list_refresh)
                .setOnRefreshListener { presenter?.initConsults() }

        with(this.view.findViewById<RecyclerView>(R.id.consult_list_list)) {
            layoutManager = LinearLayoutManager(activity)
        }
        with(this.view.findViewById<RecyclerView>(R.id.consult_list_list)) {
            addItemDecoration(RecyclerViewListItemDivider(activity))
        }
        with(this.view.findViewById<RecyclerView>(R.id.consult_list_list)) {
            // next page number derived from the loaded item count, 10 items per page
            addOnScrollListener(DrScrollListener { count ->
                val page = Math.ceil(count / 10.0 + 1).toInt()
                // With 10 loaded items the page is ceil(10 / 10.0 + 1) = 2, and with 20 it is 3.
                // The presenter answers with showNoMore instead of fetching once it knows no more
                // pages exist.
                presenter?.fetchMoreConsults(page)
            })
        }

        this.view.findViewById<RoundButton>(R.id.consult_create_btn).click {

            // The activation flag is read at click time, so logging in later changes where the
            // button leads.
            if (AccountManager.isAccountActivated) {
                val intent = Intent(activity, ConsultEditActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(activity, MobileLoginActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun bindPresenter(presenter: ConsultListContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        // Posting defers the change to the layout's message queue, so the spinner can be set even
        // when this is called before the layout is ready.
        view.findViewById<DrSwipeRefreshLayout>(R.id.consult_list_refresh).post {
            view.findViewById<DrSwipeRefreshLayout>(R.id.consult_list_refresh)
                    .isRefreshing = active
        }
    }

    override fun showEmpty() {
        emptyView?.visibility = View.VISIBLE
    }

    override fun initConsults(consults: List<Consult>?) {

        // The adapter is built only once, with the list from the first call.
        if (adapter == null) {
            adapter = ConsultListAdapter(activity, consults)
        }
        // On the first call, attaching the adapter is enough because it already holds the list.
        // Later calls go through updateData as a refresh, which replaces the rows.
        if (view.findViewById<RecyclerView>(R.id.consult_list_list).adapter == null) {
            view.findViewById<RecyclerView>(R.id.consult_list_list)
                    .adapter = adapter
        } else {
            adapter?.updateData(consults, true)
        }
    }

    override fun showMoreConsults(consults: List<Consult>?) {
        // Appends the page to the current rows; a null page changes nothing.
        adapter?.updateData(consults, false)
    }

    override fun showNoMore() {
        setLoadingIndicator(false)
    }
}
