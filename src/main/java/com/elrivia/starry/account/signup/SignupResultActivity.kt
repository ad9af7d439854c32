/*
 * Payment result screen whose content comes entirely from its launching intent. A boolean extra
 * picks the success or failure icon and title, and a string extra supplies the HTML-formatted
 * description. Both extras are read lazily, so they are first read in setupView, after the layout
 * has been set.
 */
package com.elrivia.starry.account.signup

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant

import io.github.zenbetro.extension.compatHtml

class SignupResultActivity : BaseActivity() {
    /**
     * When the extra is missing it defaults to false, so an intent without it shows the failure
     * icon and title.
     */
    private val success by lazy { intent.getBooleanExtra(Constant.RESULT_TYPE_EXTRA, false) }
    private val message by lazy { intent.getStringExtra(Constant.RESULT_MESSAGE_EXTRA) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_pay_result)
        setupView()
    }

    private fun setupView() {
        if (success) {
            val status = findViewById<AppCompatImageView>(R.id.pay_result_status)
            status.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_payment_success))
            val statusTv = findViewById<AppCompatTextView>(R.id.pay_result_title)
            statusTv.setText(R.string.payment_result_succeed)
        } else {
            val status = findViewById<AppCompatImageView>(R.id.pay_result_status)
            status.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_payment_fail))
            val statusTv = findViewById<AppCompatTextView>(R.id.pay_result_title)
            statusTv.setText(R.string.payment_result_fail)
        }
        // This runs for both outcomes, and the text comes from the message extra rather than from
        // a string resource.
        val descTv = findViewById<AppCompatTextView>(R.id.pay_result_content)
        descTv.text = message?.compatHtml()
    }

}
