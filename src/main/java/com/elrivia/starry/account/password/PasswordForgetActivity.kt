/*
 * Collects a name, phone number and six-character verification code for a password reset, asks the
 * server to send the code, then has the server check all three before moving on. Text-change
 * streams set whether the two buttons are enabled: the code button needs a non-empty name and a
 * phone-shaped number, and the next button also needs a six-character code. Both click handlers
 * read the fields at click time, so what is sent is what the fields hold then. On a result of 1,
 * the code button starts its countdown or the next screen opens with mobile, name and code as
 * extras; otherwise the server's message is shown.
 */
package com.elrivia.starry.account.password

import android.content.Intent
import android.os.Bundle

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.AccountApi
import com.jakewharton.rxbinding2.widget.RxTextView

import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.isPhone
import io.github.zenbetro.extension.toast
import io.reactivex.rxkotlin.Observables
import kotlinx.android.synthetic.main.activity_password_forget.*

class PasswordForgetActivity : BaseActivity() {

    // Read on first use in setupView to prefill the phone field, so a number passed in from the
    // previous screen counts toward enabling the buttons at once.
    private val mobile by lazy { intent.getStringExtra(Constant.ACCOUNT_MOBILE_EXTRA) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_forget)
        setupView()
    }

    private fun setupView() {
        pwd_forget_mobile_edit.setText(mobile)

        // Both combineLatest chains reuse this stream and the mobile one, and textChanges emits
        // the current text on subscribe, so each button gets a state before any typing.
        val nameObservable = RxTextView.textChanges(pwd_forget_name_edit).map { it.isNotEmpty() }
        val mobileObservable = RxTextView.textChanges(pwd_forget_mobile_edit).map { it.toString().isPhone() }

        Observables.combineLatest(nameObservable, mobileObservable) { name, mobile -> name && mobile }
                .subscribe { pwd_forget_code_btn.isEnabled = it }
        pwd_forget_code_btn.click {
            val mobile = pwd_forget_mobile_edit.text.toString()
            AccountApi.instance.fetchResetCode(mobile)
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe({
                        if (it.result == 1) {
                            toast(R.string.verification_code_succeed)
                            pwd_forget_code_btn.countdown()
                        } else {
                            toast(it.message)
                        }
                    }, RetrofitErrorHandler {})
        }
        // Counts characters only, so six letters also pass; the server check decides whether the
        // code is valid.
        val codeObservable = RxTextView.textChanges(pwd_forget_code_edit).map { it.length == 6 }
        Observables.combineLatest(nameObservable, mobileObservable, codeObservable) { name, mobile, code ->
            name && mobile && code
        }.subscribe { pwd_forget_next_btn.isEnabled = it }
        pwd_forget_next_btn.click {
            val mobile = pwd_forget_mobile_edit.text.toString()
            val name = pwd_forget_name_edit.text.toString()
            val code = pwd_forget_code_edit.text.toString()
            AccountApi.instance.checkMemberIsExist(name, mobile, code)
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe({
                        if (it.result == 1) {
                            val intent = Intent(this, PasswordConfirmActivity::class.java)
                            intent.putExtra(Constant.ACCOUNT_MOBILE_EXTRA, mobile)
                            intent.putExtra(Constant.ACCOUNT_NAME_EXTRA, name)
                            intent.putExtra(Constant.ACCOUNT_CODE_EXTRA, code)
                            startActivity(intent)
                        } else {
                            toast(it.message)
                        }
                    }, RetrofitErrorHandler {})
        }

    }

}
