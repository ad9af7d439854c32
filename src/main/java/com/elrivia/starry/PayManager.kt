/*
 * Starts payments through three payment SDKs from a given activity. Only the Alipay path reports
 * its outcome here, as PAY_SUCCEED or PAY_FAILED local broadcasts; the other two hand the order
 * data to their SDK and return.
 */
package com.elrivia.starry

import android.app.Activity
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.alipay.sdk.app.PayTask
import com.bestpay.app.PaymentTask
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.WeixinPayInfo
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.github.zenbetro.extension.toast
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 支付工具类
 */
object PayManager{
    /**
     * Lazy, so CommonHelper.sContext must be set before the first Alipay result is broadcast.
     */
    private val broadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(CommonHelper.sContext)
    }

    //支付宝支付
    fun alipay(activity: Activity,alipayInfo:String){
        // PayTask is built on the calling thread; payV2 blocks, so it runs on the io scheduler,
        // and its result map is read back on the main thread.
        Single.just(PayTask(activity))
        .observeOn(Schedulers.io())
        .map { task -> task.payV2(alipayInfo, true) }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ msg ->
            if (msg["resultStatus"] == "9000") {
                // Only a resultStatus of exactly "9000" sends PAY_SUCCEED; any other value or a
                // missing key sends PAY_FAILED, and an error sends no broadcast at all.
                val intent = Intent(Constant.PAY_SUCCEED)
                broadcastManager.sendBroadcast(intent)
            }else {
                val intent = Intent(Constant.PAY_FAILED)
                broadcastManager.sendBroadcast(intent)
            }
        }) { e -> e.printStackTrace() }
    }
    //翼支付
    fun yipay(activity: Activity,yipayInfo:String){
        PaymentTask(activity).pay(yipayInfo)
    }
    fun wechatPay(activity: Activity,weixinPayInfo: WeixinPayInfo){
                // Both checks below only toast and return; no payment broadcast is sent for them.
                val wechatApi = WXAPIFactory.createWXAPI(activity, Constant.WECHAT_APP_ID)
                if (!wechatApi.isWXAppInstalled) {//微信是否安装
                    activity.toast(R.string.wechat_not_installed)
                }else if (wechatApi.wxAppSupportAPI < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {//微信版本是否过低
                    activity.toast(R.string.wechat_unsupport)
                } else {
                    // The app is registered with the same id before each request, then the
                    // server-provided fields are copied one to one into PayReq.
                    wechatApi.registerApp(Constant.WECHAT_APP_ID)
                    val wxPayReq = PayReq()
                    wxPayReq.appId = weixinPayInfo.appId
                    wxPayReq.partnerId = weixinPayInfo.partnerId
                    wxPayReq.prepayId = weixinPayInfo.prepayId
                    wxPayReq.nonceStr = weixinPayInfo.nonceStr
                    wxPayReq.timeStamp = weixinPayInfo.timestamp
                    wxPayReq.packageValue = weixinPayInfo.pkg
                    wxPayReq.sign = weixinPayInfo.sign
                    wechatApi.sendReq(wxPayReq)
                }
    }
}
