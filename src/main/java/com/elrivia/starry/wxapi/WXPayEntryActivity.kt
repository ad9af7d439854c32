/*
 * Receives WeChat SDK callbacks and relays payment results as local broadcasts. Both onCreate and
 * onNewIntent hand the intent to the IWXAPI, which calls back into onReq or onResp. onResp turns a
 * pay-type response into a PAY_SUCCEED or PAY_FAILED broadcast and closes the activity.
 */
package com.elrivia.starry.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager

import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler{

  /**
   * Built from the app-wide context in CommonHelper, so receivers registered on that same
   * LocalBroadcastManager get the results.
   */
  private val broadcastManager by lazy { LocalBroadcastManager.getInstance(CommonHelper.sContext) }
  private val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    api.handleIntent(intent, this)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // setIntent keeps getIntent in step with the newest delivery before it is handled.
    setIntent(intent)
    api.handleIntent(intent, this)
  }

  override fun onReq(req: BaseReq) {}

  override fun onResp(resp: BaseResp) {
    if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
      // Only error code 0 counts as success; every nonzero code is broadcast as a failure.
      if (resp.errCode == 0) {
        val intent = Intent(Constant.PAY_SUCCEED)
        broadcastManager.sendBroadcast(intent)
      } else {
        val intent = Intent(Constant.PAY_FAILED)
        broadcastManager.sendBroadcast(intent)
      }
      // The activity closes only for pay responses, and other response types leave it open.
      finish()
    }
  }
}
