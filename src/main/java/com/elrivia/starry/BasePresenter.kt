/*
 * Lifecycle contract driven by BaseFragment: subscribe after view creation, unsubscribe on
 * destroy.
 */
package com.elrivia.starry

interface BasePresenter{
    //订阅
    fun subscribe()
    //取消订阅
    fun unsubscribe()
}
