/*
 * Shows the signup rules and, for activated accounts, a button that opens AccountDelActivity.
 * setupView first sets the delete button's visibility from AccountManager.isAccountActivated. It
 * then fetches the rule text and shows it as trimmed HTML once the result is on the main thread.
 */
package com.elrivia.starry.account.signup

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.view.View

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.AccountApi

import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.compatHtml
import io.github.zenbetro.extension.toast

class SignupRuleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_signup_rule)
        setupView()
    }

    private fun setupView() {
        // Activation is checked only once, in onCreate. If it changes while this screen is open,
        // the button does not reflect it until the activity is recreated.
        if (AccountManager.isAccountActivated) {
            val delAccountBtn = findViewById<AppCompatTextView>(R.id.account_button_del)
            delAccountBtn.visibility = View.VISIBLE
            delAccountBtn.click {
                val intent = Intent(this, AccountDelActivity::class.java)
                startActivity(intent)
            }
        } else {
            val delAccountBtn = findViewById<AppCompatTextView>(R.id.account_button_del)
            delAccountBtn.visibility = View.GONE
        }

        // Unlike the privacy screen, this call passes 1 to fetchSignupRule.
        AccountApi.instance.fetchSignupRule(1)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    val ruleContentTv = findViewById<AppCompatTextView>(R.id.rule_content)
                    ruleContentTv.text = it.message.compatHtml().trim()
                }, {
                    toast("加载失败，请重试")
                })
    }
}
