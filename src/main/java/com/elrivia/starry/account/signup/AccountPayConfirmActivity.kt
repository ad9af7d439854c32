/*
 * Shows a signup order's summary and runs its payment. The launching intent supplies the order,
 * month count and prices; setupView fills the info rows and wires the pay button to one payment
 * method handled by PayManager. A result can come back three ways: a local broadcast, onResp or
 * onActivityResult. All three end in the same two dialogs. Success returns to MobileLoginActivity
 * and closes this page, while failure lets the user say whether the payment was completed.
 */
package com.elrivia.starry.account.signup

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.PayManager
import com.elrivia.starry.R
import com.elrivia.starry.account.login.MobileLoginActivity
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.SingupResult
import com.elrivia.starry.common.data.WeixinPayInfo
import com.elrivia.starry.common.widget.RoundButton
import com.elrivia.starry.widget.InfoDisplayLayout
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.parseLastDayOfMonth

/**
 * Actual payment operation occurs in this page
 * 缴费确认：实际的缴费操作在这里完成
 */
class AccountPayConfirmActivity : BaseActivity(), IWXAPIEventHandler {

    private val broadcastManager = LocalBroadcastManager.getInstance(CommonHelper.sContext)
    /**
     * Maps the PAY_SUCCEED and PAY_FAILED actions to the matching dialog; the filter built in
     * onCreate lets only these two actions through.
     */
    private val broadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if (Constant.PAY_SUCCEED == intent.action){
                showPaySucceedDialog()
            } else if (Constant.PAY_FAILED == intent.action){
                showPayFailedDialog()
            }
        }
    }
    /**
     * Read from the launching intent on first access, which happens in setupView; the caller must
     * put a SingupResult under PAY_ORDER_EXTRA because the property type is non-null.
     */
    private val order: SingupResult by lazy { intent.getParcelableExtra<SingupResult>(Constant.PAY_ORDER_EXTRA) }
    /**
     * Defaults to 1 when the extra is absent, so the product and duration rows still render for a
     * single month.
     */
    private val month: Int by lazy { intent.getIntExtra(Constant.PAY_MONTH_EXTRA, 1) }
    private val unitPrice: Double by lazy { intent.getDoubleExtra(Constant.PAY_UNIT_PRICE_EXTRA, .0) }
    /**
     * Defaults to 0.0 when absent; this total is the value formatted into the price row.
     */
    private val totalPrice: Double by lazy { intent.getDoubleExtra(Constant.PAY_TOTAL_PRICE_EXTRA, .0) }
    private val msgApi: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_pay_confirm)

        setupView()

        val filter = IntentFilter()
        filter.addAction(Constant.PAY_SUCCEED)
        filter.addAction(Constant.PAY_FAILED)
        broadcastManager.registerReceiver(broadcastReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the registration in onCreate; without it the local manager would keep a
        // reference to this destroyed activity and could still try to show dialogs on it.
        broadcastManager.unregisterReceiver(broadcastReceiver)
    }

    private fun setupView(){
        findViewById<InfoDisplayLayout>(R.id.pay_order).apply {
            setContent(order.orderId)
        }

        findViewById<InfoDisplayLayout>(R.id.pay_production).apply {
            setContent(String.format(getString(R.string.account_pay_production_template), month))
        }

        findViewById<InfoDisplayLayout>(R.id.pay_duration).apply {
            setContent(month.parseLastDayOfMonth(Constant.DATE_FORMAT))
        }

        findViewById<InfoDisplayLayout>(R.id.pay_price).apply {
            setContent(String.format(Constant.PRICE_TEMPLATE, totalPrice))
        }

        // Picks exactly one method in priority order: a non-empty alipayInfo wins, then a
        // non-empty yipayInfo. Only when both are null or empty does the button use weixinPayInfo,
        // which must then be non-null because of the !! assertion.
        if (!order.alipayInfo.isNullOrEmpty()) {
            findViewById<AppCompatImageView>(R.id.pay_type).setImageResource(R.mipmap.logo_alipay)
            // The !! holds because this branch runs only after isNullOrEmpty returned false; the
            // value is read again when the button is clicked.
            findViewById<RoundButton>(R.id.pay_apply_btn).click { alipay(order.alipayInfo!!) }
        } else if (!order.yipayInfo.isNullOrEmpty()){
            findViewById<AppCompatImageView>(R.id.pay_type).setImageResource(R.mipmap.icon_yipay)
            findViewById<RoundButton>(R.id.pay_apply_btn).click { yipay(order.yipayInfo!!) }
        } else {
            findViewById<AppCompatImageView>(R.id.pay_type).setImageResource(R.mipmap.logo_wechat)
            findViewById<RoundButton>(R.id.pay_apply_btn).click { wechatPay(order.weixinPayInfo!!) }
        }
    }

    private fun alipay(alipayInfo: String){
        PayManager.alipay(this, alipayInfo)
    }

    private fun yipay(yipayInfo: String){
        PayManager.yipay(this, yipayInfo)
    }

    private fun wechatPay(weixinPayInfo: WeixinPayInfo){
        PayManager.wechatPay(this, weixinPayInfo)
    }

    private fun showPaySucceedDialog(){
        AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title)
                .setMessage(R.string.payment_result_succeed)
                .setPositiveButton(R.string.dr_determine) { dialog, _ ->
                    dialog.dismiss()
                    // CLEAR_TOP with SINGLE_TOP removes the activities above an existing
                    // MobileLoginActivity in the task and hands it this intent instead of creating
                    // a new instance.
                    Intent(this, MobileLoginActivity::class.java).run{
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(this)
                    }
                    // Closes this page as well, so back navigation does not return to an order
                    // that is already paid.
                    finish()
                }.create().show()
    }

    /**
     * Shown for every non-success outcome, cancels included, so the message only says the result
     * is uncertain. The positive button treats the payment as done and leaves like the success
     * path, and the negative one only dismisses the dialog so the user can try again.
     */
    private fun showPayFailedDialog(){
        AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title)
                .setMessage(R.string.payment_result_uncertain_tip)
                .setPositiveButton(R.string.payment_result_finished) { dialog, _ ->
                    dialog.dismiss()
                    Intent(this, MobileLoginActivity::class.java).run{
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(this)
                    }
                    finish()
                }.setNegativeButton(R.string.payment_result_unfinished) { dialog, _ ->
                    dialog.dismiss()
                }.create().show()
    }

    // 微信支付，支付结果回调
    override fun onResp(resp: BaseResp) {
        // Only pay responses are handled, and other response types have no effect. An errCode of 0
        // means success, and any other code shows the failure dialog.
        when(resp.type){
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                if (resp.errCode == 0){
                    showPaySucceedDialog()
                } else {
                    showPayFailedDialog()
                }
            }
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Nothing is shown when data is null, whatever resultCode is. When data is present,
        // RESULT_OK shows success and any other code, for example RESULT_CANCELED, shows the
        // failure dialog.
        data?.run {
            if (resultCode == Activity.RESULT_OK){
                showPaySucceedDialog()
            } else{
                showPayFailedDialog()
            }
        }
    }
}
