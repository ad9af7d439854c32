/*
 * Runs password login guarded by an image captcha. On creation it fetches a captcha whose session
 * id and image URL are kept in fields, and it watches the three input fields to enable the login
 * button. Login sends the mobile, password, typed code and session id. On success it routes either
 * to member selection or back to the mobile login screen, and on failure it reloads the captcha.
 */
package com.elrivia.starry.account.login

import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.RetrofitSuccessHandler
import com.elrivia.starry.account.password.PasswordForgetActivity
import com.elrivia.starry.account.signup.AccountSignupStep1Activity
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.ImgCode
import com.elrivia.starry.common.data.LoginResult
import com.elrivia.starry.common.data.source.remote.AccountApi
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.jakewharton.rxbinding2.widget.RxTextView
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.compatHtml
import io.github.zenbetro.extension.isPhone
import io.github.zenbetro.extension.notEmpty
import io.github.zenbetro.extension.toast
import io.reactivex.Observable
import io.reactivex.functions.Function3
import kotlinx.android.synthetic.main.activity_password_login.*

class PasswordLoginActivity : BaseActivity() {

  // Skips both the memory and disk cache, so each load of the same URL fetches a fresh captcha
  // image.
  private var config: GlideImageConfig? = null
  private var imgUrl: String? = null

  // Set only when a captcha fetch succeeds; while it is null the login click does nothing.
  var sessionId: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_password_login)
    setupView()
    setupReactive()
  }

  private fun setupView() {
    account_signup.text = getString(R.string.account_signup_hint).compatHtml()
    config = GlideImageConfig.Builder()
        .skipMemoryCache(true)
        .cacheStrategy(DiskCacheStrategy.NONE) //不使用磁盘缓存
        .build()

    AccountApi.instance
        .fetchImgCode()
        .compose(SchedulerHelper.switchToMain<ImgCode>())
        .subscribe(
            {
              sessionId = it.sessionId
              // The trimmed copy is used for later reloads. The first load below uses the raw URL.
              imgUrl = it.imageUrl.trim()
              ImageLoader.loadImage(it.imageUrl, account_code_image, config)
              // The image becomes clickable for reloads only after a captcha has arrived.
              account_code_image.isClickable = true
            },
            RetrofitErrorHandler { })
  }

  private fun setupReactive() {
    val mobileObservable = RxTextView.textChanges(account_mobile_edit)
    val codeObservable = RxTextView.textChanges(account_code_edit)
    val pwdObservable = RxTextView.textChanges(account_password_edit)

    // combineLatest waits until all three sources have emitted. RxTextView emits each field's
    // current text on subscribe, so the button state is set right away. For example, a valid
    // phone, "abc123" and "12" yields false because the code needs exactly 4 characters.
    Observable.combineLatest(
        mobileObservable, pwdObservable, codeObservable,
        Function3<CharSequence, CharSequence, CharSequence, Boolean> { mobile, pwd, code ->
          mobile.toString().isPhone() && pwd.length >= 6 && code.length == 4
        }
    ).subscribe { account_login_btn.isEnabled = it }

    account_code_image.click {
      ImageLoader.loadImage(imgUrl, account_code_image, config)
    }

    account_login_btn.click {
      // Without a session id from the captcha fetch, the server could not match the typed code, so
      // the request is skipped.
      sessionId?.let {
        AccountApi.instance
            .loginWithImgCode(
                account_mobile_edit.text.toString(),
                account_password_edit.text.toString(),
                account_code_edit.text.toString(),
                it
            ).compose(SchedulerHelper.switchToMain<LoginResult>())
            .subscribe(
                RetrofitSuccessHandler<LoginResult> {
                  // A result of 1 means success; any other value is treated as a failed login.
                  if (it.result == 1) {
                    toast(it.message ?: getString(R.string.account_login_succeed))
                    val memberList = it.memberList
                    // With more than one member the user must choose one. Otherwise the first
                    // member is stored directly.
                    if (memberList.size > 1) {
                      with(Intent(this@PasswordLoginActivity, MemberSelectActivity::class.java)) {
                        putParcelableArrayListExtra(Constant.MEMBER_LIST_EXTRA, ArrayList(memberList))
                        putExtra(Constant.MEMBER_SELECT_HINT_EXTRA, it.memberSelectHint)
                        startActivity(this)
                      }
                    } else {
                      AccountManager.storeAccount(memberList[0])
                      with(Intent(this@PasswordLoginActivity, MobileLoginActivity::class.java)) {
                        // SINGLE_TOP with CLEAR_TOP reuses an existing MobileLoginActivity in the
                        // task and removes the activities above it, including this one.
                        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        putExtra(Constant.NEED_FINISH, true)
                        startActivity(this)
                      }
                    }
                  } else {
                    toast(it.message ?: getString(R.string.account_login_failed))
                    // Reuses the image's click handler, which reloads the captcha so the user gets
                    // a new code for the next attempt.
                    account_code_image.performClick()
                  }
                },
                RetrofitErrorHandler { }
            )
      }
    }

    account_login_with_pwd.click {
      with(Intent(this@PasswordLoginActivity, PasswordForgetActivity::class.java)) {
        // The mobile number is passed to the next screen only when the field is not empty.
        account_mobile_edit.text.toString().notEmpty {
          putExtra(Constant.ACCOUNT_MOBILE_EXTRA, it)
        }
        startActivity(this)
      }
    }
    account_signup.click { startActivity(Intent(this@PasswordLoginActivity, AccountSignupStep1Activity::class.java)) }
  }
}
