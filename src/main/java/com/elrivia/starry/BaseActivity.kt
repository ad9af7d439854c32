/*
 * Gives activities a toolbar found by the id dr_toolbar: setContentView installs it as the action
 * bar with an up arrow that finishes the activity, while setContentViewWithoutToolbar only records
 * it.
 */
package com.elrivia.starry

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar

/**
 * 封装Activity中设置Toolbar操作
 */
open class BaseActivity :AppCompatActivity(){
    var mToolbar:Toolbar? = null

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // The as? cast leaves mToolbar null for layouts without that view, and setupToolbar then
        // does nothing.
        mToolbar = findViewById(R.id.dr_toolbar) as? Toolbar
        setupToolbar()
    }
    fun setContentViewWithoutToolbar(layoutResID: Int) {
        super.setContentView(layoutResID)
        mToolbar = findViewById(R.id.dr_toolbar) as? Toolbar
    }
    protected fun setupToolbar(){
        mToolbar?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            RxToolbar.navigationClicks(it).subscribe({
                finish()
            })
        }
    }

}
