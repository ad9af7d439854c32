/*
 * Shows the two-level disease filter screen. It adds a DiseaseFilterFragment to its container
 * unless the fragment manager already holds one there.
 */
package com.elrivia.starry.disease.diseasefilter

import android.os.Bundle

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R

import io.github.zenbetro.extension.addFragment

class DiseaseFilterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diseasefilter)

        (supportFragmentManager.findFragmentById(R.id.disease_filter_content) ?:
                DiseaseFilterFragment().also {
                    addFragment(R.id.disease_filter_content, it)
                })
    }
}
