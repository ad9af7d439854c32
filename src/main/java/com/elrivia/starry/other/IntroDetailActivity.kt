package com.elrivia.starry.other

import android.os.Bundle
import android.view.View
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import io.github.zenbetro.extension.compatHtml
import kotlinx.android.synthetic.main.activity_intro_detail.*

/**
 * Shows an intro text: the title is a string resource id, the optional label a plain line above
 * the content, and the content HTML.
 */
class IntroDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_detail)
        val titleRes = intent.getIntExtra(Constant.INTRO_TITLE_EXTRA, 0)
        if (titleRes != 0) setTitle(titleRes)
        intent.getStringExtra(Constant.INTRO_LABEL_EXTRA)?.let {
            intro_label.text = it
            intro_label.visibility = View.VISIBLE
        }
        intro_content.text = intent.getStringExtra(Constant.INTRO_CONTENT_EXTRA)?.compatHtml()
    }
}
