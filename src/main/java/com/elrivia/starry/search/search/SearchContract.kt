/*
 * Pairs the search screen with its presenter: the presenter takes a keyword, plus a page when
 * paging, and answers through the view's first-result, next-page and no-more callbacks.
 */
package com.elrivia.starry.search.search

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.SearchResult

interface SearchContract {

    interface View : BaseView<Presenter> {
        fun initSearchResult(result: SearchResult)

        fun showMoreSearchResult(result: SearchResult)

        fun showNoMore()
    }

    interface Presenter : BasePresenter {
        fun initSearchResult(keyword: String?)

        fun fetchMoreSearchResult(page: Int, keyword: String?)
    }
}
