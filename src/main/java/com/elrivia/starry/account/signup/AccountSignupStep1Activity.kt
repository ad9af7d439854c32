/*
 * Drives the first signup screen, where the user enters a mobile number, requests a verification
 * code, accepts the rules, and submits the number and code for checking. Reactive text and
 * checkbox streams keep each button's enabled state in step with the input. Both server calls
 * deliver their responses on the main thread and act only when the result is 1. Any other result
 * just shows the server message. On success, the number and code are passed on to the second step.
 */
package com.elrivia.starry.account.signup

import android.content.Intent
import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.AccountApi
import com.elrivia.starry.widget.ProgressDialogFragment
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.compatHtml
import io.github.zenbetro.extension.hideKeyboard
import io.github.zenbetro.extension.isPhone
import io.github.zenbetro.extension.toast
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import kotlinx.android.synthetic.main.activity_account_signup_step1.*

/**
 * 申请账号第一步Activity
 */
class AccountSignupStep1Activity : BaseActivity() {

    private var progressFragment: ProgressDialogFragment? = null
    private var presenter: AccountSignupContract.Presenter? = null
    // The code and verify requests, released with the screen.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_signup_step1)

        progressFragment = ProgressDialogFragment()

        setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.let {
            it.unsubscribe()
        }
        disposables.clear()
    }

    private fun setupView() {
        // The rule hint string is rendered as HTML so its markup shows styled; tapping the label
        // opens the rules screen.
        rule_check_title.text = getString(R.string.account_signup_rule_hint).compatHtml()
        rule_check_title.click {
            val intent = Intent(this, SignupRuleActivity::class.java)
            startActivity(intent)
        }

        // The whole field is re-checked on every edit, so deleting one digit of a valid number
        // disables the code button again.
        RxTextView.textChanges(signup_mobile_edit).map { it.toString().isPhone() }.subscribe {
            signup_code_btn.isEnabled = it
        }

        signup_code_btn.click {
            val mobile = signup_mobile_edit.text.toString()
            // The number is read at tap time, and only a result of 1 starts the button's
            // countdown.
            disposables.add(AccountApi.instance.fetchSignupCode(mobile)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    toast(it.message)
                    if (it.result == 1) {
                        signup_code_btn.countdown()
                    }
                }, RetrofitErrorHandler {
                    toast("发送失败，请重试")
                }))
        }

        // combineLatest waits until all three sources have emitted; textChanges and checkedChanges
        // emit their current value on subscribe, so the apply button's state is set at once.
        // Example: a valid phone, "12345" and a ticked box give false; typing a sixth character
        // gives true.
        val editObservables = Observable.combineLatest(
            RxTextView.textChanges(signup_mobile_edit),
            RxTextView.textChanges(signup_code_edit),
            RxCompoundButton.checkedChanges(rule_check_box),
            Function3<CharSequence, CharSequence, Boolean, Boolean> { mobile, code, ruleChecked ->
                (mobile.toString().isPhone()
                        && code.length == 6
                        && ruleChecked)
            })

        editObservables.subscribe {
            signup_apply_btn.isEnabled = it
        }

        signup_apply_btn.click {
            val mobile = signup_mobile_edit.text.toString()
            val code = signup_code_edit.text.toString()
            // The code is verified by the server before the user can move on.
            disposables.add(AccountApi.instance.fetchSignupCodeStep1(mobile, code)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    toast(it.message)
                    if (it.result == 1) {
                        // Both fields are checked for an open keyboard before leaving the screen.
                        hideKeyboard(signup_mobile_edit)
                        hideKeyboard(signup_code_edit)
                        val intent = Intent(this, AccountSignupStep2Activity::class.java)
                        // The number and code travel under these two keys, so anything reading
                        // them depends on these exact strings.
                        intent.putExtra("step1_mobile", mobile)
                        intent.putExtra("step1_code", code)
                        startActivity(intent)
                    }
                }, RetrofitErrorHandler {
                    toast("操作失败，请重试")
                }))
        }
    }
}
