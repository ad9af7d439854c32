/*
 * Shows account settings with two actions: opening the password-reset screen, or logging out after
 * a confirmation dialog. Confirming the dialog clears the account through AccountManager and then
 * closes this screen.
 */
package com.elrivia.starry.account.setting

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.account.password.PasswordResetActivity
import com.elrivia.starry.common.base.AccountManager
import io.github.zenbetro.extension.click
import kotlinx.android.synthetic.main.activity_account_setting.*

class AccountSettingActivity : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_account_setting)
		setupView()
	}

	private fun setupView() {
		account_setting_password_modify.click {
			// Starts the reset screen without the navigate-up extra, so that screen keeps its
			// default of allowing Up and Back.
			val intent = Intent(this, PasswordResetActivity::class.java)
			startActivity(intent)
		}
		account_setting_logout.click {
			val builder = AlertDialog.Builder(this)
			builder.setTitle(R.string.dialog_title)
			builder.setMessage(R.string.account_logout_message)
			// Only the positive button logs out. The negative button, Back or a tap outside the
			// cancelable dialog just dismisses it and leaves the account intact.
			builder.setPositiveButton(R.string.dr_determine, { _: DialogInterface, _: Int ->
				AccountManager.logoutAccount()
				finish()
			})
			builder.setNegativeButton(R.string.dr_cancel, { dialogInterface: DialogInterface, _: Int ->
				dialogInterface.dismiss()
			})
			builder.setCancelable(true)
			val dialog = builder.create()
			if (!dialog.isShowing)
				dialog.show()
		}
	}
}
