/*
 * Hosts the event list. It reuses the fragment already in event_list_content, for example after
 * the activity is recreated, or adds a new one. It then builds a presenter around that fragment
 * and binds it back.
 */
package com.elrivia.starry.event.eventlist

import android.os.Bundle

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R

import io.github.zenbetro.extension.addFragment

/**
 * 公告列表页的activity
 */
class EventListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_list)

        setupView()
    }

    private fun setupView() {
        var eventListFragment = supportFragmentManager.findFragmentById(R.id.event_list_content)
        if (null == eventListFragment) {
            eventListFragment = EventListFragment()
            addFragment(R.id.event_list_content, eventListFragment)
        }
        val presenter = EventListPresenter (eventListFragment as EventListContract.View)
        // A fresh presenter is bound on every onCreate, even when the fragment is reused.
        eventListFragment.bindPresenter(presenter)
    }

}
