/*
 * Hosts the member's own consult list: it reuses or creates a ConsultListFragment in the content
 * container and wires it to a MineConsultPresenter.
 */
package com.elrivia.starry.consult.mineconsult

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.consult.consultlist.ConsultListContract
import com.elrivia.starry.consult.consultlist.ConsultListFragment
import io.github.zenbetro.extension.addFragment

class MineConsultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consult_list)

        setupView()
    }


    private fun setupView() {
        val contentId = R.id.consult_list_content
        // Looking up the fragment first avoids adding a second copy when the activity is recreated
        // and the fragment manager restores the old one.
        var currentFragment = supportFragmentManager.findFragmentById(contentId)
        if (currentFragment == null){
            currentFragment = ConsultListFragment()
            addFragment(contentId, currentFragment)
        }

        // The cast requires the fragment in this container to implement ConsultListContract.View,
        // and a fresh presenter is bound on every creation, including after recreation.
        val mineConsultPresenter = MineConsultPresenter(currentFragment as ConsultListContract.View)

        currentFragment.bindPresenter(mineConsultPresenter)
    }

}
