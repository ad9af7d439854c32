/*
 * Builds the "mine" screen, showing the member's details when the account is activated and a login
 * prompt when it is not. setupView reads AccountManager state, then sets text, visibility and
 * click handlers on the synthetic layout views. It runs once when the view is created, and again
 * each time a local broadcast with action Constant.SYNC_FINISH arrives. The receiver is registered
 * in onViewCreated and unregistered in onDestroyView on the same LocalBroadcastManager.
 */
package com.elrivia.starry.main.mine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elrivia.starry.R
import com.elrivia.starry.account.login.MobileLoginActivity
import com.elrivia.starry.account.setting.AccountSettingActivity
import com.elrivia.starry.account.signup.AccountSignupStep1Activity
import com.elrivia.starry.account.signup.SignupPrivacyActivity
import com.elrivia.starry.account.signup.SignupRuleActivity
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.consult.mineconsult.MineConsultActivity
import com.elrivia.starry.mine.comment.MineCommentActivity
import com.elrivia.starry.mine.fav.FavListActivity
import com.elrivia.starry.mine.order.orderlist.MineOrderListActivity
import com.elrivia.starry.mine.patient.patientlist.PatientListActivity

import io.github.zenbetro.extension.bindViewAndActivity
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.compatHtml
import io.github.zenbetro.extension.parseDateFormat

import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : Fragment() {

    // Built from CommonHelper.sContext when the fragment is constructed, so it does not need the
    // fragment to be attached to an activity.
    private val broadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(CommonHelper.sContext)
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Other actions are ignored, so only a finished sync redraws the screen.
            if (Constant.SYNC_FINISH == intent.action) {
                setupView()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null when no inflater is passed, and does not attach to the container, because
        // the fragment manager adds the view itself.
        return inflater?.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Drawn before the receiver is registered, so the first state appears without waiting for
        // a broadcast.
        setupView()

        //该页面监听注册更改完毕广播 => 刷新页面
        val filter = IntentFilter()
        filter.addAction(Constant.SYNC_FINISH)
        // This receiver must be unregistered from the same manager instance, which happens in
        // onDestroyView, so it never binds a destroyed view and a new view registers it once.
        broadcastManager.registerReceiver(broadcastReceiver, filter)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        broadcastManager.unregisterReceiver(broadcastReceiver)
    }

    private fun setupView() {
        //用户信息设置
        if (AccountManager.isAccountActivated) {
            //已认证
            mine_account_btn.visibility = View.INVISIBLE
            // INVISIBLE hides the login button but keeps its layout space, while GONE removes the
            // reminder entirely.
            mine_account_info.visibility = View.VISIBLE
            mine_login_remind.visibility = View.GONE
            // Throws NullPointerException if memberType is null while the account counts as
            // activated.
            val memberType1 = AccountManager.memberType!!
            // When memberInfo is null, none of the detail fields or the four click handlers in
            // this block are set.
            AccountManager.memberInfo?.let {
                mine_account_name.text = it.memberName
                // A null memberName is shown as an empty string.
                mine_name.setContent(it.memberName ?: "")
                mine_type.setContent(it.typeName)
                mine_mobile.setContent(it.mobile)
                //提醒时间
                mine_appoint_remind.setContent(it.clinicHint)
                // Validity time is shown when memberType2 is null or 1, or when memberType1 is
                // anything but -1. For example, memberType2 = 2 with memberType1 = -1 takes the
                // else branch.
                if (it.memberType2 == null || it.memberType2 == 1 || memberType1 != -1) {
                    mine_validate_time.visibility = View.VISIBLE
                    mine_validate_time.setContent(it.validTime.parseDateFormat(Constant.BIRTHDAY_TEMPLATE, Constant.DATE_FORMAT))
                } else {
                    mine_phone.visibility = View.VISIBLE
                    mine_phone.setContent(it.phone)

                    val conditionList = resources.getStringArray(R.array.doctor_surgery_type)
                    mine_cancelable.visibility = View.VISIBLE
                    // isCanceling is used directly as an index, so it must lie within the bounds
                    // of the doctor_surgery_type array.
                    mine_cancelable.setContent(conditionList[it.isCanceling])

                    mine_create_time.visibility = View.VISIBLE
                    mine_create_time.setContent(CommonHelper.formatDateString(it.createTime))
                }
                // Handlers are set again on every setupView call, so each sync replaces them.
                mine_consult_layout.click {
                    startActivity(Intent(activity, MineConsultActivity::class.java))
                }
                mine_account_setting.click {
                    //账号设置
                    startActivity(Intent(activity, AccountSettingActivity::class.java))
                }
                mine_member_rule.click {
                    //会员服务协议
                    startActivity(Intent(activity, SignupRuleActivity::class.java))
                }
                mine_member_private_rule.click {
                    //会员隐私协议
                    startActivity(Intent(activity, SignupPrivacyActivity::class.java))
                }
            }
        } else {
            //等待激活
            mine_account_name.text = getString(R.string.mine_tourist_name)
            mine_account_btn.text = getString(R.string.mine_login_btn)
            mine_account_btn.visibility = View.VISIBLE
            mine_login_remind.visibility = View.VISIBLE
            home_mine_patient.setOnClickListener(null)

            // The hint string is parsed as HTML before display.
            mine_login_remind.text = resources.getString(R.string.account_login_hint).compatHtml()
            mine_login_remind.click {
                activity.startActivity(Intent(activity, AccountSignupStep1Activity::class.java))
            }
            // Hidden with GONE, so the login views take over the space left by the account info.
            mine_account_info.visibility = View.GONE

            activity.bindViewAndActivity(mine_account_btn, MobileLoginActivity::class.java)
        }
        // Activation is checked when the entry is tapped, not when the handler is attached, so a
        // handler left from an earlier setupView does nothing once the account is no longer
        // activated.
        home_mine_patient.click {
            // 患者管理
            if (AccountManager.isAccountActivated) {
                startActivity(Intent(activity, PatientListActivity::class.java))
            }
        }
        home_mine_fav.click {
            // 我的关注
            if (AccountManager.isAccountActivated) {
                startActivity(Intent(activity, FavListActivity::class.java))
            }
        }
        home_mine_appoint.click {
            // 旅程管理
            if (AccountManager.isAccountActivated) {
                startActivity(Intent(activity, MineOrderListActivity::class.java))
            }
        }
        // Like the three entries above, this stays inert for a tourist account.
        home_mine_comment.click {
            // 评价管理
            if (AccountManager.isAccountActivated) {
                activity.startActivity(Intent(activity, MineCommentActivity::class.java))
            }
        }
    }
}
