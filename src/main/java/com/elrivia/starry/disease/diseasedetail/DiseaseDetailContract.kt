/*
 * Declares the disease detail view and its presenter: the presenter fetches a disease by id, and
 * the view shows it.
 */
package com.elrivia.starry.disease.diseasedetail

import com.elrivia.starry.BasePresenter
import com.elrivia.starry.BaseView
import com.elrivia.starry.common.data.Disease

interface DiseaseDetailContract {

    interface View : BaseView<Presenter> {
        fun initDisease(disease: Disease?)
    }

    interface Presenter : BasePresenter {
        fun fetchDisease(id: Int)
    }

}
