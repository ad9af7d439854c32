/*
 * Error callback for Rx subscriptions that sends an invalid-member error to the login screen of
 * the current activity and passes every other throwable to the optional handler.
 */
package com.elrivia.starry

import android.content.Intent
import com.elrivia.starry.account.login.MobileLoginActivity
import com.elrivia.starry.common.data.MemberInvalidException
import io.github.zenbetro.extension.toast

/**
 * 封装Retrofit统一错误处理
 */
class RetrofitErrorHandler(val handler:((Throwable)-> Unit)? = null): Function1<Throwable,Unit>{
    override fun invoke(t: Throwable) {
        if (t is MemberInvalidException) {
            ActivityManager.getCurrentActivity()?.let {
                it.toast("账号无效")
                it.startActivity(Intent(it, MobileLoginActivity::class.java))
            }
        } else {
            // With no handler, all other errors are dropped silently.
            handler?.invoke(t)
        }
    }

}
