/*
 * Shows favourite doctors in a pull-to-refresh list with scroll paging and long-press delete,
 * driven by a presenter the hosting activity binds. Refresh calls initFavs, scrolling calls
 * fetchMoreFavs with a computed page, and the presenter answers through initFavs, showMoreFavs and
 * the delete callbacks, which update the FavListAdapter. Until a presenter is bound, the null-safe
 * calls do nothing.
 */
package com.elrivia.starry.mine.fav

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.common.data.Fav
import com.elrivia.starry.widget.DrScrollListener
import com.elrivia.starry.widget.RecyclerViewListItemDivider
import io.github.zenbetro.extension.toast
import kotlinx.android.synthetic.main.fragment_fav_list.*

class FavListFragment : BaseFragment<FavListContract.Presenter>(), FavListContract.View {

    private var adapter: FavListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_fav_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh restarts from the first load, not from the next page.
        fav_list_refresh.setOnRefreshListener { presenter?.initFavs() }
        fav_list_list.layoutManager = LinearLayoutManager(activity)
        fav_list_list.addItemDecoration(RecyclerViewListItemDivider(activity))
        fav_list_list.addOnScrollListener(DrScrollListener {
            // Maps the listener's value to a page of 20: 20 gives ceil(2.0) = 2, 25 gives
            // ceil(2.25) = 3, and 0 gives 1.
            val page = Math.ceil(it / 20.0 + 1).toInt()
            presenter?.fetchMoreFavs(page)
        })
    }

    override fun bindPresenter(presenter: FavListContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(loading: Boolean) {
        // Posting to the view runs the change on the UI thread's queue.
        fav_list_refresh.post { fav_list_refresh.isRefreshing = loading }
    }

    override fun showEmpty() {
        emptyView?.visibility = View.VISIBLE
    }

    override fun initFavs(favs: MutableList<Fav>?) {
        // A load that arrives hides the empty view an earlier failed load showed.
        emptyView?.visibility = View.GONE
        // The adapter is built once, and again for a recreated view, which has none attached. Its
        // long-press callback opens a one-entry dialog, and picking the entry asks the presenter
        // to delete that favourite by id and row. Returning true consumes the press.
        if (adapter == null || fav_list_list.adapter == null) {
            adapter = FavListAdapter(activity, favs?.toMutableList())
            adapter?.onItemLongClick { fav, position ->
                val dialogAdapter = FavDeleteDialogArrayAdapter(activity, android.R.layout.simple_list_item_1)
                dialogAdapter.initDialog()
                val builder = AlertDialog.Builder(activity)
                builder.setAdapter(dialogAdapter) { _, _ ->
                    presenter?.deleteFav(fav.id, position)
                }
                builder.create().show()
                true
            }
        }
        // The first load attaches the adapter, which already holds these favs. Later loads replace
        // its data through updateData.
        if (fav_list_list.adapter == null)
            fav_list_list.adapter = adapter
        else
            adapter?.updateData(favs, true)
    }

    override fun showMoreFavs(favs: MutableList<Fav>?) {
        // Appends a page to the current rows.
        adapter?.updateData(favs, false)
    }

    override fun showNoMore() {

    }

    override fun showDeleteSuccess(position: Int) {
        // The row is removed only after the presenter reports success.
        adapter?.removeItem(position)
    }

    override fun showDeleteFailed() {
        activity.toast("删除失败，请重试")
    }
}
