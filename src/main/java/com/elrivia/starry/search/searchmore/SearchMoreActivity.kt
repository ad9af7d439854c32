/*
 * Shows one kind of search result (doctors, hospitals or diseases, picked by the integer type in
 * the launching intent) as a paged list with pull-to-refresh. The type sets the title, the adapter
 * and which list of a SearchResult is shown. A SearchPresenter built in onCreate loads the first
 * page. Pull-to-refresh reloads it, and scrolling asks for later pages by number. Both the
 * first-load and the more-results callbacks feed insertSearchResult.
 */
package com.elrivia.starry.search.searchmore

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.SearchResult
import com.elrivia.starry.disease.diseaselist.DiseaseListAdapter
import com.elrivia.starry.doctor.doctorlist.DoctorListAdapter
import com.elrivia.starry.main.book.HospitalListAdapter
import com.elrivia.starry.search.search.SearchContract
import com.elrivia.starry.search.search.SearchPresenter
import com.elrivia.starry.widget.DrScrollListener
import com.elrivia.starry.widget.RecyclerViewListItemDivider
import kotlinx.android.synthetic.main.activity_search_more.*
import kotlin.math.ceil

class SearchMoreActivity : BaseActivity(), SearchContract.View {

    /**
     * Built on first access from type. For a type other than 1, 2 or 3 it is null, and the list
     * gets no adapter.
     */
    private val adapter: RecyclerView.Adapter<*>? by lazy {
        when (type) {
            1 -> DoctorListAdapter(this, null)
            2 -> HospitalListAdapter(this, null)
            3 -> DiseaseListAdapter(this, null)
            else -> null
        }
    }

    /**
     * Falls back to 1, the doctor list, when the intent has no type extra.
     */
    private val type: Int by lazy { intent.getIntExtra(Constant.SEARCH_TYPE_EXTRA, 1) }
    private val keyword by lazy { intent.getStringExtra(Constant.SEARCH_KEYWORD_EXTRA) }
    private val titleRes: Int by lazy {
        when (type) {
            1 -> R.string.search_doctor_title
            2 -> R.string.search_hospital_title
            3 -> R.string.search_disease_title
            else -> 0
        }
    }
    private var presenter: SearchContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_more)
        setupView()
        setupPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
    }

    private fun setupView() {
        setTitle(titleRes)
        search_more_refresh.setOnRefreshListener { presenter?.initSearchResult(keyword) }
        search_more_content.layoutManager = LinearLayoutManager(this)
        search_more_content.addItemDecoration(RecyclerViewListItemDivider(this))
        search_more_content.adapter = adapter
        search_more_content.addOnScrollListener(DrScrollListener {
            // pages hold 20 items; request the page after those already loaded
            val page = ceil(it / 20.0 + 1).toInt()
            // With a value of 40 the expression gives 3, and with 45 it gives ceil(3.25) = 4.
            presenter?.fetchMoreSearchResult(page, keyword)
        })
    }

    private fun setupPresenter() {
        bindPresenter(SearchPresenter(this, type))
        presenter?.initSearchResult(keyword)
    }

    override fun bindPresenter(presenter: SearchContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        // Posting moves the change onto the UI thread, whichever thread the presenter calls from.
        search_more_refresh.post { search_more_refresh.isRefreshing = active }
    }

    override fun showEmpty() {

    }

    override fun initSearchResult(result: SearchResult) {
        // True marks a first load or refresh, while showMoreSearchResult passes false for pages
        // added at the end.
        insertSearchResult(result, true)
    }

    override fun showMoreSearchResult(result: SearchResult) {
        insertSearchResult(result, false)
    }

    private fun insertSearchResult(result: SearchResult, needRefresh: Boolean) {
        // Each cast matches the adapter that the same type chose, and types other than 1 to 3 are
        // ignored.
        when (type) {
            1 -> (adapter as DoctorListAdapter).updateData(result.doctorList, needRefresh)
            2 -> (adapter as HospitalListAdapter).updateData(result.hospitalList, needRefresh)
            3 -> (adapter as DiseaseListAdapter).updateData(result.diseaseList, needRefresh)
        }
    }

    override fun showNoMore() {

    }
}
