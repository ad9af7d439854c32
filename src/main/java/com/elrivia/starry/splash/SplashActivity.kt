/*
 * Holds the splash screen until the user has accepted the privacy policy and service agreement,
 * whose text comes from the server. showDialog runs on every resume and checks the first_alert
 * preference. If that value is missing or empty, the rules dialog is shown; otherwise startup goes
 * on at once. After acceptance, initData loads the foundation data and the local account, then
 * start opens MainActivity.
 */
package com.elrivia.starry.splash

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.AccountApi
import com.elrivia.starry.main.MainActivity
import io.github.zenbetro.extension.compatHtml
import io.github.zenbetro.extension.toast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class SplashActivity : AppCompatActivity() {
    // The rules request, its dialog and the start timer belong to one resume; onPause drops them
    // and the next onResume begins again.
    private val disposables = CompositeDisposable()
    private var rulesDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onResume() {
        super.onResume()
        showDialog()
    }

    override fun onPause() {
        super.onPause()
        disposables.clear()
        rulesDialog?.dismiss()
    }

    /**
     * Runs only once the rules are accepted, so this data is loaded before MainActivity opens.
     */
    internal fun initData() {
        initFoundationData()
        AccountManager.loadLocalAccount()
    }


    private fun initFoundationData() {
        CommonHelper.initFoundationData()
    }

    fun start() {
        // After one second the timer emits once, and the subscriber opens MainActivity on the main
        // thread and finishes the splash so it leaves the back stack.
        disposables.add(Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                })
    }


    private fun showDialog() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Null or empty means the rules are not yet accepted, and only the accept button writes
        // this key.
        val firstAlert = prefs.getString("first_alert", null)
        if (firstAlert == null || firstAlert.length == 0) {
            // first launch: the rules must be accepted before continuing
            disposables.add(AccountApi.instance.fetchSignupRule()
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe({ result ->
                        val ruleContentText = result.message.compatHtml().trim()
                        // The server message is rendered from HTML and trimmed before it becomes
                        // the dialog text.
                        val dialog = AlertDialog.Builder(this)
                                .setTitle("隐私政策和服务协议")
                                .setMessage(ruleContentText)
                                .setPositiveButton("同意") { dialog, id ->
                                    dialog.dismiss()
                                    // commit writes at once, so the flag is stored before startup
                                    // continues and later resumes skip the dialog.
                                    prefs.edit().putString("first_alert", "true").commit()
                                    initData()
                                    start()
                                }
                                .setNegativeButton("拒绝") { dialog, id ->
                                    System.exit(0)
                                }
                                .create()
                        dialog.show()
                        rulesDialog = dialog
                    },
                            {
                                toast("加载失败，请重试")
                            }))
        } else {
            // Already accepted, so startup goes on without asking again.
            initData()
            start()
        }
    }
}
