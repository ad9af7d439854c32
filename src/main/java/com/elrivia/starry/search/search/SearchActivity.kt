/*
 * Runs a keyword search across all sections and reports back through SearchContract.View
 * callbacks. A search action on the keyboard sends the trimmed keyword to the presenter. The
 * presenter then calls setLoadingIndicator, and afterwards either initSearchResult or showEmpty.
 * The first result creates the adapter, and later results update that same adapter. The
 * presenter's subscriptions are disposed in onDestroy, so a reply that arrives late no longer
 * reaches these views.
 */
package com.elrivia.starry.search.search

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.SearchResult
import com.elrivia.starry.search.searchmore.SearchMoreActivity
import io.github.zenbetro.extension.hideKeyboard
import kotlinx.android.synthetic.main.activity_search.*

/**
 * Searches hospitals, doctors and diseases by the keyword typed in the toolbar and shows them in
 * one sectioned list; a section's "more" footer opens SearchMoreActivity for that type.
 */
class SearchActivity : BaseActivity(), SearchContract.View {

    private var presenter: SearchContract.Presenter? = null
    private var adapter: SearchAdapter? = null
    // The keyword of the shown result, handed on to SearchMoreActivity.
    private var keyword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Type 0 asks the presenter for every section at once; the presenter does not bind itself,
        // so the activity stores it here.
        bindPresenter(SearchPresenter(this, 0))
        setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
    }

    private fun setupView() {
        search_list.layoutManager = LinearLayoutManager(this)
        // Blank input is ignored, but the listener returns true for every editor action, so each
        // action counts as handled either way.
        search_keyword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && search_keyword.text.isNotBlank()) {
                // The trimmed keyword is kept so that the "more" footer later opens
                // SearchMoreActivity with the same keyword that produced the shown result.
                keyword = search_keyword.text.toString().trim()
                hideKeyboard(search_keyword)
                presenter?.initSearchResult(keyword)
            }
            true
        }
    }

    override fun bindPresenter(presenter: SearchContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        search_progress.visibility = if (active) View.VISIBLE else View.GONE
    }

    override fun showEmpty() {
        dr_empty_view.visibility = View.VISIBLE
    }

    override fun initSearchResult(result: SearchResult) {
        if (adapter == null) {
            // The lambda reads keyword when a footer is clicked, not when the adapter is built, so
            // it always carries the latest search's keyword.
            adapter = SearchAdapter(this, result) { type ->
                val intent = Intent(this, SearchMoreActivity::class.java)
                intent.putExtra(Constant.SEARCH_TYPE_EXTRA, type)
                intent.putExtra(Constant.SEARCH_KEYWORD_EXTRA, keyword)
                startActivity(intent)
            }
            search_list.adapter = adapter
        } else {
            adapter?.updateData(result)
        }
        // A result with no rows shows the empty view; any other result hides it again after an
        // earlier showEmpty.
        dr_empty_view.visibility = if (adapter?.itemCount == 0) View.VISIBLE else View.GONE
    }

    // One search shows every section at once; paging is left to SearchMoreActivity.
    override fun showMoreSearchResult(result: SearchResult) {
    }

    override fun showNoMore() {
    }
}
