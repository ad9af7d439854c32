/*
 * Pairs the list screen with its presenter: the view asks for a first load or a later page, and
 * the presenter answers with a full list, an extra page or a no-more signal.
 */
package com.elrivia.starry.disease.diseaselist

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Disease

interface DiseaseListContract {

    interface Presenter : BasePresenter {
        fun initDiseases()

        fun fetchMoreDiseases(page: Int)
    }

    interface View : BaseView<Presenter> {
        fun initDiseases(diseases: List<Disease>?)

        fun showMoreDiseases(diseases: List<Disease>?)

        fun showNoMore()
    }
}
