/*
 * Pairs the favourites view with its presenter. The presenter loads, pages and deletes favourites,
 * and it reports back through the view's list, paging and delete callbacks.
 */
package com.elrivia.starry.mine.fav

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Fav

interface FavListContract {

    interface View : BaseView<Presenter> {

        fun initFavs(favs: MutableList<Fav>?)

        fun showMoreFavs(favs: MutableList<Fav>?)

        fun showNoMore()

        fun showDeleteSuccess(position: Int)

        fun showDeleteFailed()
    }

    interface Presenter : BasePresenter {

        fun initFavs()

        fun fetchMoreFavs(page: Int)

        /**
         * The row position travels with the id so showDeleteSuccess can remove the same row.
         */
        fun deleteFav(id: Int, position: Int)
    }
}
