/*
 * Defines the paged list screen: the presenter loads the first page into initInfos and later pages
 * by page number into showMoreInfos, and showNoMore tells the view that no further data exists.
 */
package com.elrivia.starry.info.infolist

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Info

/**
 * Description: InfoListContract
 */
interface InfoListContract {
    interface View : BaseView<Presenter> {
        /**
         * 初始化资讯列表.
         */
        fun initInfos(infos: List<Info>?)

        /**
         * 加载更多
         */
        fun showMoreInfos(infos: List<Info>?)

        /**
         * 没有更多数据
         */
        fun showNoMore()
    }

    interface Presenter : BasePresenter {
        /**
         * 初始化页面
         */
        fun initInfos()

        /**
         * 获取资讯列表.
         */
        fun fetchMoreInfos(page: Int)
    }
}
