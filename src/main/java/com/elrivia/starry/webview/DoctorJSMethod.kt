/*
 * Holds the methods that page script calls through the bridge WebviewActivity attaches to its own
 * pages. The payment calls hand off to PayManager, and WebviewActivity's broadcast receiver
 * reports the outcome back to the page. showLogin opens the login screen, and WebviewActivity
 * picks up its result under LOGIN_REQUEST.
 */
package com.elrivia.starry.webview

import android.content.Intent
import android.util.ArrayMap
import android.webkit.JavascriptInterface

import com.elrivia.starry.PayManager
import com.elrivia.starry.account.login.MobileLoginActivity
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.WeixinPayInfo
import com.google.gson.Gson

class DoctorJSMethod(val activity: WebviewActivity) {

    @JavascriptInterface
    fun requestAlipay(alipayInfo: String) {
        PayManager.alipay(activity, alipayInfo)
    }

    @JavascriptInterface
    fun requestWechatpay(wechatInfo: String){
        // Gson maps the page's JSON string onto WeixinPayInfo; malformed JSON throws before any
        // payment starts.
        val weixinPayInfo = Gson().fromJson(wechatInfo, WeixinPayInfo::class.java)
        PayManager.wechatPay(activity, weixinPayInfo)
    }

    @JavascriptInterface
    fun getLoginStatus(): Int = if (AccountManager.isAccountActivated) 1 else 0

    @JavascriptInterface
    fun getCurrentMember(): String =
            if (AccountManager.isAccountActivated) {
                val memberInfo = AccountManager.memberInfo
                // The capacity of 3 matches the three keys. Gson skips null values by default, so
                // a null member name drops the membername key instead of writing null, and a
                // logged-out user gets "{}".
                val map = ArrayMap<String, Any?>(3)
                map.put("memberno", AccountManager.memberNo)
                map.put("membertype", AccountManager.memberType)
                map.put("membername", memberInfo?.memberName)
                Gson().toJson(map)
            } else "{}"

    @JavascriptInterface
    fun showLogin(redirectUrl: String){
        activity.let {
            val intent = Intent(activity, MobileLoginActivity::class.java)
            intent.putExtra(Constant.REDIRECT_URL, redirectUrl)
            // The redirect URL travels on the intent so the login screen can return it.
            // WebviewActivity loads it in onActivityResult only when the result is RESULT_OK.
            activity.startActivityForResult(intent, LOGIN_REQUEST)
        }
    }
}
