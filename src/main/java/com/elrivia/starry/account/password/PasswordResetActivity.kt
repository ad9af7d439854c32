/*
 * Lets the user change their password using three fields: old, new, and the new one again. The
 * three text streams are combined to enable or disable the submit button, and the click handler
 * checks that both new entries match before sending the old and new passwords to the account API.
 * An intent flag can hide the Up arrow and block Back.
 */
package com.elrivia.starry.account.password

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.MemberInvalidException
import com.elrivia.starry.common.data.source.remote.AccountApi
import com.jakewharton.rxbinding2.widget.RxTextView
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.toast
import io.reactivex.Observable
import io.reactivex.functions.Function3
import kotlinx.android.synthetic.main.activity_password_reset.*

class PasswordResetActivity : BaseActivity() {
	// Defaults to true when the extra is absent, and is read lazily because the intent is only
	// available once the activity is running.
	private val canNavigateUp by lazy { intent.getBooleanExtra(Constant.CAN_NAVIGATE_UP, true) }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_password_reset)
		if (!canNavigateUp) {
			supportActionBar?.setDisplayHomeAsUpEnabled(false)
		}
		setupView()
	}

	private fun setupView() {
		val oldObservable = RxTextView.textChanges(pwd_reset_old)
		val newObservable = RxTextView.textChanges(pwd_reset_new)
		val againObservable = RxTextView.textChanges(pwd_reset_again)
		// The button is enabled only when the old password is non-empty, the new one has 8 to 16
		// characters and the repeat has the same length. For example, two different 10-character
		// entries still enable it, and the click handler then catches the mismatch.
		Observable.combineLatest(oldObservable, newObservable, againObservable, Function3<CharSequence, CharSequence, CharSequence, Boolean> { old, new, again ->
			old.isNotEmpty() && new.length in 8..16 && new.length == again.length
		}).subscribe {
			// Every edit clears any error shown on the fields, so a mismatch error disappears as
			// soon as the user types again.
			pwd_reset_old.error = null
			pwd_reset_new.error = null
			pwd_reset_again.error = null
			pwd_reset_btn.isEnabled = it
		}
		pwd_reset_btn.click {
			val oldPwd = pwd_reset_old.text.toString()
			val newPwd = pwd_reset_new.text.toString()
			val againPwd = pwd_reset_again.text.toString()
			if (newPwd != againPwd) {
				pwd_reset_again.error = "两次密码不相同"
				pwd_reset_again.requestFocus()
			} else {
				// Without a kept account the user is sent to log in, as for an invalid member.
				val memberNo = AccountManager.memberNo ?: return@click RetrofitErrorHandler()(MemberInvalidException())
				AccountApi.instance.resetPasswordWithPassword(memberNo,
						AccountManager.memberType!!, oldPwd, newPwd)
						.compose(SchedulerHelper.switchToMain())
						.subscribe({
							// Only a result of 1 counts as success and closes the screen. In both
							// branches an empty server message falls back to a local default text.
							if (it.result == 1) {
								toast(if (it.message.isEmpty()) "修改成功" else it.message)
								finish()
							} else {
								toast(if (it.message.isEmpty()) "修改失败，请重试" else it.message)
							}
						}, RetrofitErrorHandler {})
			}
		}
	}

	override fun onBackPressed() {
		// When navigating up is disallowed, Back does nothing and keeps the user on this screen.
		if (canNavigateUp) super.onBackPressed()
	}
}
