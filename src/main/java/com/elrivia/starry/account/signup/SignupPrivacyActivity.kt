/*
 * Shows the signup privacy text. Once its layout is set, it asks AccountApi for the signup rule,
 * moves the result to the main thread, and shows the returned message as HTML with the surrounding
 * whitespace trimmed.
 */
package com.elrivia.starry.account.signup

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.AccountApi

import io.github.zenbetro.extension.compatHtml
import io.github.zenbetro.extension.toast

class SignupPrivacyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_signup_rule)
        setupView()
    }

    private fun setupView() {
        AccountApi.instance
                .fetchSignupRule()
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    val ruleContentTv = findViewById<AppCompatTextView>(R.id.rule_content)
                    ruleContentTv.text = it.message.compatHtml().trim()
                }, {
                    toast("加载失败，请重试")
                })
    }
}
