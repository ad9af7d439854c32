/*
 * Hosts the magazine list screen, placing one list fragment in its content container and linking
 * it with a new presenter.
 */
package com.elrivia.starry.magazine.magazinelist

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import io.github.zenbetro.extension.addFragment

class MagazineListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magazine_list)
        setupView()
    }

    private fun setupView() {

        // Reuses a fragment the manager already holds, such as one restored after recreation,
        // instead of adding a duplicate.
        val fragment = supportFragmentManager.run {
            findFragmentById(R.id.magazine_list_content) ?: MagazineListFragment().also {
                addFragment(R.id.magazine_list_content, it)
            }
        }

        val presenter = MagazineListPresenter(fragment as MagazineListContract.View)
        fragment.bindPresenter(presenter)
    }

}
