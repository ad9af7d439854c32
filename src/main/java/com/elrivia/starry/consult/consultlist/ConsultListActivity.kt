/*
 * Hosts the consult list screen. It reuses the fragment already in the container, as after
 * recreation, or adds a new one. It then builds a presenter around that fragment and hands the
 * presenter back to it.
 */
package com.elrivia.starry.consult.consultlist

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import io.github.zenbetro.extension.addFragment

class ConsultListActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consult_list)

        setupView()
    }

    private fun setupView() {
        val fragment = supportFragmentManager.findFragmentById(R.id.consult_list_content) ?:
            ConsultListFragment().apply { this@ConsultListActivity.addFragment(R.id.consult_list_content, this) }

        // The cast requires whatever sits in the container to implement the list View contract. A
        // new presenter is created on every onCreate.
        val presenter = ConsultListPresenter(fragment as ConsultListContract.View)
        fragment.bindPresenter(presenter)
    }
}
