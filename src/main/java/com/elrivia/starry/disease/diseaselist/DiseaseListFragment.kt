/*
 * Displays the disease list in a swipe-to-refresh RecyclerView and forwards gestures to the
 * presenter: pulling reloads from the first page and scrolling requests the next page. Results
 * come back through initDiseases, which creates or refreshes the adapter, and showMoreDiseases,
 * which appends to it. Until bindPresenter has run, these gestures do nothing.
 */
package com.elrivia.starry.disease.diseaselist

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.common.data.Disease
import com.elrivia.starry.widget.DrScrollListener
import com.elrivia.starry.widget.DrSwipeRefreshLayout
import com.elrivia.starry.widget.RecyclerViewListItemDivider

class DiseaseListFragment : BaseFragment<DiseaseListContract.Presenter>(), DiseaseListContract.View {

    override var presenter: DiseaseListContract.Presenter? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater?.inflate(R.layout.fragment_disease_list, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.findViewById<DrSwipeRefreshLayout>(R.id.disease_list_refresh).apply {
            setOnRefreshListener {
                // A refresh always restarts from page 1 through the presenter.
                presenter?.initDiseases()
            }
        }
        getView()!!.findViewById<RecyclerView>(R.id.disease_list_list).layoutManager = LinearLayoutManager(activity)
        getView()!!.findViewById<RecyclerView>(R.id.disease_list_list).addItemDecoration(RecyclerViewListItemDivider(activity))
        // Page size is 20; request the page after the items already loaded
        getView()!!.findViewById<RecyclerView>(R.id.disease_list_list).addOnScrollListener(DrScrollListener { count ->
            val page = Math.ceil(count / 20.0 + 1).toInt()
            // For example, 40 loaded items give ceil(3.0), which is page 3, and 45 items give
            // ceil(3.25), which is page 4.
            presenter?.fetchMoreDiseases(page)
        })
    }

    override fun bindPresenter(presenter: DiseaseListContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        view!!.findViewById<DrSwipeRefreshLayout>(R.id.disease_list_refresh).isRefreshing = active
    }

    private var adapter: DiseaseListAdapter? = null

    /**
     * The first result creates the adapter with its list and attaches it; every later result
     * replaces the adapter's list through a refresh.
     */
    override fun initDiseases(diseases: List<Disease>?) {
        if (adapter == null) {
            adapter = DiseaseListAdapter(activity, diseases)
        }
        if (view!!.findViewById<RecyclerView>(R.id.disease_list_list).adapter == null) {
            view!!.findViewById<RecyclerView>(R.id.disease_list_list).adapter = adapter
        } else {
            adapter?.updateData(diseases, true)
        }
    }

    override fun showMoreDiseases(diseases: List<Disease>?) {
        // This does nothing until initDiseases has created the adapter.
        adapter?.updateData(diseases, false)
    }

    override fun showNoMore() {

    }

    override fun showEmpty() {
        emptyView?.visibility = View.VISIBLE
    }
}
