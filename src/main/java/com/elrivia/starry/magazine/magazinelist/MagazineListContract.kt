/*
 * Pairs the list view's display callbacks with the presenter's load requests: initMagazines
 * replaces the list, fetchMoreMagazines requests a numbered page.
 */
package com.elrivia.starry.magazine.magazinelist

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Magazine

interface MagazineListContract {


    interface View : BaseView<Presenter> {

        fun initMagazines(magazines: List<Magazine>?)

        fun showMoreMagazines(magazines: List<Magazine>?)

        fun showNoMore()

    }

    interface Presenter : BasePresenter {

        fun initMagazines()

        fun fetchMoreMagazines(page: Int)

    }

}
