package com.elrivia.starry.doctor.clinicrule

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Result

/**
 * Pairs the clinic rule screen with a presenter that fetches a rule and hands the result to
 * initRule.
 */
interface ClinicRuleContract {

    interface View : BaseView<Presenter> {

        fun initRule(rule: Result)
    }

    interface Presenter : BasePresenter {

        fun fetchRule(id: Int)
    }
}
