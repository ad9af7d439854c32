/*
 * Shows the URL passed in the intent in a WebView and links the page to native payment and login.
 * Every navigation goes through exposeBridgeFor, which adds or removes the nativeApp bridge by URL
 * prefix, and page script then calls DoctorJSMethod. Payment results come back as local
 * broadcasts, which become reportPaymentResult calls, and a login result comes back through
 * onActivityResult, which loads the redirect page. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it fires only while the activity exists. A toolbar menu offers
 * refresh and opening the URL outside the app.
 */
package com.elrivia.starry.webview

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant

import io.github.zenbetro.extension.notEmpty

import kotlinx.android.synthetic.main.activity_webview.*

const val LOGIN_REQUEST: Int = 1

class WebviewActivity : BaseActivity() {

    /**
     * The URL is read lazily on first use, once the intent is available. It stays the starting URL
     * even after the page navigates elsewhere.
     */
    private val url: String? by lazy{
        intent.getStringExtra(Constant.WEBVIEW_URL_EXTRA)
    }
    private val broadcastManager = LocalBroadcastManager.getInstance(CommonHelper.sContext)
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Constant.PAY_SUCCEED == intent.action) {
                // The && guard calls reportPaymentResult only if the page defines it, so pages
                // without that handler raise no script error.
                webview_content.loadUrl("javascript:jsApp.reportPaymentResult&&jsApp.reportPaymentResult(true)")
            } else if (Constant.PAY_FAILED == intent.action){
                webview_content.loadUrl("javascript:jsApp.reportPaymentResult&&jsApp.reportPaymentResult(false)")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        setupView()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Constant.PAY_SUCCEED)
        intentFilter.addAction(Constant.PAY_FAILED)
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        broadcastManager.unregisterReceiver(broadcastReceiver)
    }

    private fun setupView() {
        webview_content.settings.builtInZoomControls = true
        webview_content.settings.setSupportZoom(true)
        // Everything inside runs only for a non-null url; without one, the WebView gets no
        // JavaScript, no clients and no page.
        url?.notEmpty {
            setTitle(R.string.dr_loading)
            mToolbar?.setNavigationIcon(R.drawable.ic_menu_close)
            val webSetting = webview_content.settings
            webSetting.javaScriptEnabled = true

            webview_content.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {

                }

                override fun onReceivedTitle(view: WebView, title: String) {
                    // This callback and onPageFinished both copy the page's title into the
                    // toolbar, replacing the loading text set above.
                    mToolbar?.title = view.title
                }
            }

            webview_content.webViewClient = object : WebViewClient() {
                // A page with a certificate error is not loaded; the dialog tells the user, who may stay or leave
                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                    val builder = AlertDialog.Builder(this@WebviewActivity)
                    builder.setMessage(R.string.dr_sslcert_error_tips)
                    builder.setPositiveButton(R.string.dr_determine, { dialog, _ ->
                        handler.cancel()
                        dialog.dismiss()
                    })
                    builder.setNegativeButton(R.string.dr_cancel, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // Both buttons cancel the load, but only this one also closes the
                            // activity; the other keeps it open.
                            handler.cancel()
                            dialog.dismiss()
                            finish()
                        }
                    })
                    val dialog = builder.create()
                    dialog.show()
                }

                override fun onPageFinished(view: WebView, url: String) {
                    mToolbar?.title = view.title
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Returning false lets the WebView load the URL itself. The bridge is updated
                    // first, so the next page gets it only if its URL qualifies.
                    exposeBridgeFor(url)
                    return false
                }
            }

            // The bridge is set before loadUrl because an interface added to a WebView becomes
            // visible to script from the next page load.
            exposeBridgeFor(it)
            webview_content.loadUrl(this@WebviewActivity.url)
        }
    }

    // The "nativeApp" bridge (payment, member, login) is given only to pages of the app's own server
    private fun exposeBridgeFor(pageUrl: String?) {
        // This is a plain string prefix test. A null URL gives null == true, which is false, so
        // the bridge is removed.
        if (pageUrl?.startsWith(Constant.BASE_DOMAIN) == true) {
            webview_content.addJavascriptInterface(DoctorJSMethod(this), "nativeApp")
        } else {
            webview_content.removeJavascriptInterface("nativeApp")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        url?.notEmpty {
            // Adds submenu id 1 with items 2 (refresh) and 3 (open outside), the ids
            // onOptionsItemSelected switches on; without a url no menu is added.
            val menuItem = menu.addSubMenu(Menu.NONE, 1, 0, R.string.dr_other_option).setIcon(R.drawable.ic_menu_option)
            menuItem.item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            menuItem.add(1, 2, 0,R.string.dr_refresh)
            menuItem.add(1, 3, 0,R.string.dr_openwebview)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            2 -> webview_content.reload()
            3 -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // resolveActivity checks that some app can handle the view intent; without one,
                // startActivity would throw.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back walks the WebView history first and closes the activity only when there is no
        // history left.
        if (webview_content.canGoBack()) {
            webview_content.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful login started by showLogin counts here. The redirect URL is run
        // through the bridge check before it is loaded, like any other navigation.
        if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_REQUEST) {
            val redirectUrl = data?.getStringExtra(Constant.REDIRECT_URL)
            exposeBridgeFor(redirectUrl)
            webview_content.loadUrl(redirectUrl)
        }
    }

}
