/*
 * Runs the second signup step: it takes the mobile number and code passed in the launching Intent
 * and collects a name and an ID card number. A reactive check keeps the apply button enabled only
 * while the input looks complete. Pressing apply sends all four values to the signup API. A result
 * of 1 hides the keyboard, forwards the values to the third step under new extra keys and closes
 * this screen; other results and errors only show a toast.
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
import io.github.zenbetro.extension.toast
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import kotlinx.android.synthetic.main.activity_account_signup_step2.*

class AccountSignupStep2Activity : BaseActivity() {
    private lateinit var progressFragment: ProgressDialogFragment
    private var presenter: AccountSignupContract.Presenter? = null
    // The signup request, released with the screen.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_signup_step2)
        progressFragment = ProgressDialogFragment()
        setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
        disposables.clear()
    }

    private fun setupView(){

        rule_check_title.text = getString(R.string.account_signup_privacy_hint).compatHtml()
        account_signup_realname_text.text = getString(R.string.account_signup_realname).compatHtml()
        rule_check_title.click {
            startActivity(Intent(this, SignupPrivacyActivity::class.java))
        }

        // The "step1_" extras are read once, here, so every press of the apply button reuses the
        // same mobile number and code.
        val phone = intent.getStringExtra("step1_mobile")
        val code = intent.getStringExtra("step1_code")

        // Enable the button only with a name, an 18-character ID card number and the rules accepted
        Observables.combineLatest(RxTextView.textChanges(signup_name_edit),
                RxTextView.textChanges(signup_idcard_edit),
                RxCompoundButton.checkedChanges(rule_check_box)) { name, idcard, ruleChecked ->
                    !name.isNullOrEmpty() && idcard.length == 18 && ruleChecked
                }.subscribe {
            // combineLatest emits only after all three sources have emitted, and the RxBinding
            // streams emit their current value on subscribe, so the button state is set at once.
            // For example, name "A", 17 ID characters and the box checked give false.
            signup_apply_btn.isEnabled = it
        }
        signup_apply_btn.click {
            // to fetch data
            val name = signup_name_edit.text.toString()
            val idcard = signup_idcard_edit.text.toString()

            // The name and ID card number are read when the button is clicked, so they match what
            // is on screen at that moment.
            disposables.add(AccountApi.instance.fetchSignupCodeStep2(phone, code, name, idcard)
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe({
                        // The server message is shown whether or not the step succeeded. Only
                        // result 1 moves on to the next step.
                        toast(it.message)
                        if(it.result == 1){
                            // nav to next page
                            hideKeyboard(signup_name_edit)
                            hideKeyboard(signup_idcard_edit)

                            val intent = Intent(this@AccountSignupStep2Activity, AccountSignupStep3Activity::class.java)
                            // The keys are renamed with a "step2_" prefix because the third step
                            // reads them under these names.
                            intent.putExtra("step2_mobile", phone)
                            intent.putExtra("step2_code", code)
                            intent.putExtra("step2_idcardno", idcard)
                            intent.putExtra("step2_membername", name)
                            startActivity(intent)
                            // Finishing removes this step from the back stack, so pressing Back in
                            // step three does not return to this form.
                            finish()
                        }
                    }, RetrofitErrorHandler { toast("操作失败，请重试") }))
        }
    }
}
