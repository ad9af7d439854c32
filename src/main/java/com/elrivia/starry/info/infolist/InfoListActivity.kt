/*
 * Hosts the information list fragment and wires a fresh InfoListPresenter to it.
 */
package com.elrivia.starry.info.infolist

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import io.github.zenbetro.extension.addFragment

/**
 * Description: InfoListActivity
 */

class InfoListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_list)
        setupView()
    }

    private fun setupView() {
        // Reuses the fragment already in the container, as after recreation, and only creates and
        // adds one when none is there; either way it must implement InfoListContract.View for the
        // cast to succeed.
        val listFragment = (supportFragmentManager.findFragmentById(R.id.info_list_content)
                ?: InfoListFragment().also {
                    addFragment(R.id.info_list_content, it)
                }) as InfoListContract.View
        val presenter = InfoListPresenter(listFragment)
        listFragment.bindPresenter(presenter)
    }
}
