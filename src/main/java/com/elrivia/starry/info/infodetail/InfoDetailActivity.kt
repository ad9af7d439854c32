/*
 * Shows one information entry: it reads the entry type and id from the launching intent, builds an
 * InfoDetailPresenter with them, and lets the presenter drive the screen through the View
 * callbacks. The presenter switches the action bar title while loading and hands back the entry,
 * whose title, time and HTML description are then filled in; its subscriptions are released in
 * onDestroy.
 */
package com.elrivia.starry.info.infodetail

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.elrivia.starry.ActivityManager
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Info
import com.elrivia.starry.common.widget.RoundButton
import com.zzhoujay.richtext.RichText

/**
 * Description: InfoDetailActivity
 */
class InfoDetailActivity : BaseActivity(), InfoDetailContract.View {
    private var presenter: InfoDetailContract.Presenter? = null
    private val infoType: String by lazy { intent.getStringExtra(Constant.INFO_TYPE_EXTRA) }
    /**
     * Falls back to 0 when the intent carries no id; both extras are read lazily, on first use in
     * setupPresenter.
     */
    private val infoId: Int by lazy { intent.getIntExtra(Constant.INFO_ID_EXTRA, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_infodetail)
        // The join button and registration time are hidden on this screen before any data arrives.
        this@InfoDetailActivity.findViewById<RoundButton>(R.id.detail_join).visibility = View.GONE
        this@InfoDetailActivity.findViewById<AppCompatTextView?>(R.id.registration_time)?.visibility = View.GONE
        setupPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
    }

    /**
     * 初始化Presenter
     */
    private fun setupPresenter() {
        // Binding must come before subscribe, since subscribe goes through the presenter field,
        // which stays null until bindPresenter sets it.
        bindPresenter(InfoDetailPresenter(this, infoType, infoId))
        presenter?.subscribe()
    }

    override fun bindPresenter(presenter: InfoDetailContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        if (active) {
            supportActionBar?.setTitle(R.string.dr_loading)
        } else {
            supportActionBar?.setTitle(R.string.info_detail_title)
        }
    }

    override fun showEmpty() {
    }

    override fun initInfo(info: Info?) {
        info?.let {
            findViewById<AppCompatTextView?>(R.id.detail_title)?.text = info.title
            findViewById<AppCompatTextView?>(R.id.detail_time)?.text = info.time
            // The description is rendered as HTML; a tapped link is opened through
            // ActivityManager.openUrl and the callback reports it as handled.
            RichText.fromHtml(info.description).urlClick { url ->
                ActivityManager.openUrl(url)
                true
            }.into(findViewById<AppCompatTextView>(R.id.detail_content))
        }
    }
}
