/*
 * Hosts the favourites screen: it reuses the fragment already in the container or adds a new one,
 * then binds a fresh FavListPresenter to it.
 */
package com.elrivia.starry.mine.fav

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import io.github.zenbetro.extension.addFragment

class FavListActivity : BaseActivity()  {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fav_list)

        setupView()
    }

    private fun setupView() {
        // Looking the fragment up by container id first keeps a restored fragment instead of
        // stacking a second one.
        val favList = supportFragmentManager
            .findFragmentById(R.id.fav_list_content) ?: FavListFragment().apply {
            addFragment(R.id.fav_list_content, this@apply)
        }
        (favList as FavListContract.View).bindPresenter(FavListPresenter(favList))
    }
}
