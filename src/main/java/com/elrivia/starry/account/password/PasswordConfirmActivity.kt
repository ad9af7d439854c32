package com.elrivia.starry.account.password

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.AccountApi
import com.jakewharton.rxbinding2.widget.RxTextView
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.containLetter
import io.github.zenbetro.extension.containNumber
import io.github.zenbetro.extension.toast
import io.reactivex.rxkotlin.Observables
import kotlinx.android.synthetic.main.activity_password_confirm.*

class PasswordConfirmActivity : BaseActivity(){

    // The mobile, name and code extras are read from the launching intent only on first access,
    // which happens when the reset request is built. A missing extra comes back as null and is
    // passed to resetPasswordWithCode as is.
    val mobile by lazy { intent.getStringExtra(Constant.ACCOUNT_MOBILE_EXTRA) }
    val name by lazy { intent.getStringExtra(Constant.ACCOUNT_NAME_EXTRA) }
    val code by lazy { intent.getStringExtra(Constant.ACCOUNT_CODE_EXTRA) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_confirm)

        setupView()
    }

    private fun setupView() {
        // textChanges emits the current text as soon as it is subscribed, so combineLatest runs at
        // once. With both fields empty, the length of 0 is outside 8..16 and the button starts
        // disabled.
        val newObservable = RxTextView.textChanges(pwd_confirm_new)
        val againObservable = RxTextView.textChanges(pwd_confirm_again)
        // Submit is enabled only when the new password is 8-16 chars and both fields have the same length
        Observables.combineLatest(newObservable, againObservable) { newPwd, againPwd -> newPwd.count() in 8..16 && newPwd.count() == againPwd.count() }
                .subscribe {
                    // Any edit clears the errors that the submit checks set, so an old message
                    // never stays after the input changes.
                    pwd_confirm_new.error = null
                    pwd_confirm_again.error = null
                    pwd_submit_btn.isEnabled = it
                }

        pwd_submit_btn.click {
            val newPwd = pwd_confirm_new.text.toString()
            val againPwd = pwd_confirm_again.text.toString()
            // Checks run in order and only the first failure is shown. For example, "abcd1234" and
            // "abcd1235" have equal lengths, which enables the button, but they fail the equality
            // check. "abcdefgh" typed twice passes equality but fails the digit check.
            when {
                newPwd != againPwd -> {
                    pwd_confirm_again.error = "两次密码不相同"
                    pwd_confirm_again.requestFocus()
                }
                !newPwd.containNumber() -> {
                    pwd_confirm_new.error = "密码必须包含数字"
                    pwd_confirm_new.requestFocus()
                }
                !newPwd.containLetter() -> {
                    pwd_confirm_new.error = "必须包含字母或者特殊字符"
                    pwd_confirm_new.requestFocus()
                }
                else ->
                    AccountApi.instance
                            .resetPasswordWithCode(name,mobile,code,newPwd)
                            .compose(SchedulerHelper.switchToMain())
                            .subscribe({
                                // Only a result of 1 counts as success and closes the screen. Any
                                // other value keeps the user here to retry.
                                if(it.result == 1){
                                    // An empty server message falls back to a built-in default
                                    // text.
                                    toast(it.message.let { if(it.isEmpty()) "修改成功" else it })
                                    finish()
                                }else{
                                    toast(it.message.let { if(it.isEmpty()) "修改失败，请重试" else it })
                                }
                            }, RetrofitErrorHandler {})
            }
        }
    }
}
