/*
 * Pairs the detail screen with its presenter: the presenter fetches one entry and hands it to the
 * view through initInfo, which may receive null.
 */
package com.elrivia.starry.info.infodetail

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Info

/**
 * Description: InfoDetailContract
 */
interface InfoDetailContract {
    interface View : BaseView<Presenter> {
        /**
         * 展示Info detail信息.
         */
        fun initInfo(info: Info?)
    }

    interface Presenter : BasePresenter {
        /**
         * 获取Info detail信息.
         */
        fun fetchInfo()
    }
}
