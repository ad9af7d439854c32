/*
 * Hosts the disease list screen: it reads a position id from the launching intent, places a
 * DiseaseListFragment in the content container and binds it to a new DiseaseListPresenter built
 * with that id.
 */
package com.elrivia.starry.disease.diseaselist

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import io.github.zenbetro.extension.addFragment

class DiseaseListActivity : BaseActivity() {

    private var positionId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disease_list)

        intent?.let {
            // A missing extra yields 0, and setupView runs only when an intent exists, which keeps
            // positionId non-null for the !! below.
            positionId = it.getIntExtra(Constant.DISEASE_POSITION_ID_EXTRA, 0)

            setupView()
        }
    }

    private fun setupView() {
        // After recreation the fragment manager already holds the fragment, so it is reused and
        // only a fresh presenter is bound.
        var diseaseListFragment = supportFragmentManager.findFragmentById(R.id.disease_list_content)
        if (diseaseListFragment == null) {
            diseaseListFragment = DiseaseListFragment()
            addFragment(R.id.disease_list_content, diseaseListFragment)
        }
        val view = diseaseListFragment as DiseaseListContract.View
        val presenter = DiseaseListPresenter(view, positionId!!)
        view.bindPresenter(presenter)
    }

}
