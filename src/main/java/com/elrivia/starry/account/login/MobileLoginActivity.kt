/*
 * Drives a login screen where the user enters a phone number, requests a login code, then submits
 * a six-digit code. A reply with a single member stores that account and closes the screen, while
 * a reply with several members passes the list to a selection screen. RxBinding text-change
 * streams enable the buttons, and network replies are switched to the main thread before they
 * touch views. A keyboard listener hides the logo while the keyboard is open. A later intent
 * carrying the finish flag closes the screen and returns the stored redirect address.
 */
package com.elrivia.starry.account.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.transition.TransitionManager
import android.view.View
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.RetrofitSuccessHandler
import com.elrivia.starry.account.signup.AccountSignupStep1Activity
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.AccountApi
import com.elrivia.starry.common.widget.KeyboardChangeListener
import com.jakewharton.rxbinding2.widget.RxTextView
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.compatHtml
import io.github.zenbetro.extension.isPhone
import io.github.zenbetro.extension.toast
import kotlinx.android.synthetic.main.activity_mobile_login.*
import java.util.ArrayList

class MobileLoginActivity : BaseActivity(), KeyboardChangeListener.KeyBoardListener {

    /**
     * 传入的重定向地址，结束时通过结果回传
     */
    private val redirectUrl by lazy { intent?.getStringExtra(Constant.REDIRECT_URL) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_login)
        // Registers this activity as the keyboard callback, so onKeyboardChange below runs
        // whenever the keyboard is shown or hidden.
        KeyboardChangeListener(this).run {
            setKeyBoardListener(this@MobileLoginActivity)
        }
        setupView()
        setupReactive()
    }


    private fun setupView() {
        account_signup.text =
            resources.getString(R.string.account_signup_hint).compatHtml()
    }

    private fun setupReactive() {

        // The code button is enabled only while the mobile is a phone number.
        val codeObservable = RxTextView.textChanges(account_mobile_edit)
            .map { it.toString().isPhone() }
        codeObservable.subscribe { account_code_btn.isEnabled = it }
        account_code_btn.click {
            val mobile = account_mobile_edit.text.toString()
            AccountApi.instance
                .fetchLoginCode(mobile)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    toast(it.message)
                    // The server message is shown for every reply, but the button countdown starts
                    // only when the result is 1.
                    if (it.result == 1) {
                        account_code_btn.countdown()
                    }
                }, RetrofitErrorHandler {
                    toast("发送失败，请重试")
                })
        }

        val loginObservable = RxTextView.textChanges(account_code_edit)
        loginObservable.subscribe {
            // This is re-checked only when the code field changes. For example, "12345" keeps the
            // button disabled, while "123456" with a phone-number mobile enables it.
            account_login_btn.isEnabled = it.length == 6 && account_mobile_edit.text.toString().isPhone()
        }
        account_login_btn.click {
            val validateCode = account_code_edit.text.toString()
            val mobile = account_mobile_edit.text.toString()
            AccountApi.instance.loginWithCode(mobile, validateCode)
                .compose(SchedulerHelper.switchToMain())
                .subscribe(RetrofitSuccessHandler {
                    if (it.result == 1) {
                        toast(it.message ?: getString(R.string.account_login_succeed))
                        val memberList = it.memberList
                        // More than one member opens the selection screen. The list is copied into
                        // an ArrayList because the Parcelable extra needs that type. The else
                        // branch reads the first member, so it relies on the list holding at least
                        // one entry.
                        if (memberList.size > 1) {
                            val intent = Intent(this, MemberSelectActivity::class.java)
                            intent.putParcelableArrayListExtra(
                                    Constant.MEMBER_LIST_EXTRA,
                                    ArrayList(memberList)
                            )
                            intent.putExtra(Constant.MEMBER_SELECT_HINT_EXTRA, it.memberSelectHint)
                            startActivity(intent)
                        } else {
                            // The single member is stored as the current account before the screen
                            // closes, returning the redirect address as the result when one was given.
                            AccountManager.storeAccount(memberList[0])
                            if (!redirectUrl.isNullOrEmpty()) {
                                setResult(Activity.RESULT_OK, Intent().putExtra(Constant.REDIRECT_URL, redirectUrl))
                            }
                            finish()
                        }
                    } else {
                        toast(it.message ?: getString(R.string.account_login_failed))
                    }
                }, RetrofitErrorHandler {
                    it.printStackTrace()
                })
        }

        account_login_with_pwd.click {
            val intent = Intent(this, PasswordLoginActivity::class.java)
            startActivity(intent)
        }

        account_signup.click {
            val intent = Intent(this, AccountSignupStep1Activity::class.java)
            startActivity(intent)
        }
    }

    override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
        // Starting a delayed transition on the root animates the logo's visibility change that
        // follows.
        TransitionManager.beginDelayedTransition(account_login_root)
        if (isShow) {
            account_logo.visibility = View.GONE
        } else {
            account_logo.visibility = View.VISIBLE
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.also {
            // Only an intent whose finish flag is true closes the screen. RESULT_OK with the
            // redirect address is set only when a non-empty address arrived with the starting
            // intent; otherwise the result stays at its default.
            if (it.getBooleanExtra(Constant.NEED_FINISH, false)) {
                if (!redirectUrl.isNullOrEmpty()) {
                    val resultIntent = Intent()
                    resultIntent.putExtra(Constant.REDIRECT_URL, redirectUrl)
                    setResult(Activity.RESULT_OK, resultIntent)
                }
                finish()
            }
        }

    }
}
