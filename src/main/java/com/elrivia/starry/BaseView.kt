/*
 * View side of the pairing: loading and empty states, plus receiving its presenter.
 */
package com.elrivia.starry

interface BaseView<in T>{
    fun setLoadingIndicator(active:Boolean)
    fun showEmpty()
    fun bindPresenter(presenter:T)
}
