/*
 * Success callback that first runs the optional handler and then, on every response while
 * AccountManager reports the password invalid, sends a PASSWORD_INVALIDATE local broadcast.
 */
package com.elrivia.starry

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant

/**
 * 封装Retrofit统一成功处理
 */
class RetrofitSuccessHandler<in T>(val handler:((T)->Unit)?):Function1<T,Unit>{
    override fun invoke(response: T) {
        handler?.invoke(response)
        // Checked after the handler, so the response is still processed even when the broadcast
        // follows.
        if (!AccountManager.isPasswordValidate) {
            LocalBroadcastManager.getInstance(CommonHelper.sContext).sendBroadcast(Intent(Constant.PASSWORD_INVALIDATE))
        }
    }
}
