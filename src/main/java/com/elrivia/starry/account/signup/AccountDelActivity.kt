/*
 * Shows the signed-in member's details and, for eligible members, lets them apply to cancel their
 * membership. On creation the screen reads the shared AccountManager state and fills the layout.
 * Which rows, rule text and buttons appear depends on memberType, memberType2 and isCanceling. A
 * confirmed cancellation calls the remote API, marks the cached member as canceling on success,
 * and rebuilds the screen through refresh.
 */
package com.elrivia.starry.account.signup

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatTextView
import android.view.View

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.AccountApi
import com.elrivia.starry.common.widget.RoundButton

import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.compatHtml

class AccountDelActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_del)
        setupView()
    }

    /**
     * Closes this instance, calls AccountManager.loadLocalAccount, then starts a new copy of the
     * activity, so setupView runs again against the current account state.
     */
    fun refresh() {
        finish()
        AccountManager.loadLocalAccount()
        startActivity(Intent(this, AccountDelActivity::class.java))
    }

    private fun setupView() {
        var memberName = AccountManager.memberInfo?.memberName
        var member_del_title = ""
        var member_del_hit = ""
        var member_del_content2 = ""

        // A pending cancellation means isCanceling is 1, memberType is -1 and memberType2 is not
        // 1; the same check comes back below for the hint under the button. In that case a colored
        // HTML label is appended to the name.
        if(AccountManager.memberInfo?.isCanceling  == 1
                && AccountManager.memberType == -1
                && AccountManager.memberInfo?.memberType2 != 1
        ){
            memberName = memberName.plus(" （<i><font color=\"#ff6600\">下月退订</font></i>）")
        }

        // The name may now hold HTML, so it is rendered through compatHtml; a null name leaves the
        // text null.
        findViewById<AppCompatTextView>(R.id.member_name_value).text = memberName?.compatHtml()
        findViewById<AppCompatTextView>(R.id.member_type_value).text = AccountManager.memberInfo?.typeName

        // Only an empty phone string hides the phone row here. A null phone makes null == ""
        // false, so it falls to the else branch and shows an empty phone row instead of the mobile
        // and valid-time rows.
        if(AccountManager.memberType != -1 || AccountManager.memberInfo?.memberType2 == 1 || AccountManager.memberInfo?.phone == ""){
            findViewById<AppCompatTextView>(R.id.member_phone_value).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.member_phone).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.member_mobile_value).text = AccountManager.memberInfo?.mobile
            findViewById<AppCompatTextView>(R.id.member_date_value).text = AccountManager.memberInfo?.validTime
        }else{
            findViewById<AppCompatTextView>(R.id.member_phone_value).text = AccountManager.memberInfo?.phone
            findViewById<AppCompatTextView>(R.id.member_mobile).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.member_mobile_value).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.member_date).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.member_date_value).visibility = View.GONE
        }

        if(AccountManager.memberType == -1 && AccountManager.memberInfo?.memberType2 != 1){
            member_del_title = "<p ><font color=\"#ff6600\">规则：<br>" +
                    " 1、本月申请注销，下月1日生效。<br>" +
                    " 2、生效月同一电话不能重复再次订制。<br>" +
                    " 3、若有疑问，请致电021-114转名医导航<br></font> </p><br>"

            member_del_hit = " <p><font color=\"#4e3838\">申请注销后，本月仍然可以正常使用会员服务，" +
                    "下月1日开始会员将被注销，不再提供服务。</font> </p><br>"
        }else{
            member_del_content2 = "<p> <font color=\"#21b3b3\">您的会员将于有效期满后自动注销，无需人工申请。若有疑问请致电021-114转名医导航咨询。</font> </p>"
        }

        // The button is offered only to eligible members with isCanceling 0. A null memberInfo
        // fails this check, so the button keeps its layout default.
        if(AccountManager.memberInfo?.isCanceling == 0
                && AccountManager.memberType == -1
                && AccountManager.memberInfo?.memberType2 != 1)
        {
            findViewById<RoundButton>(R.id.member_del_button).visibility = View.VISIBLE

            findViewById<RoundButton>(R.id.member_del_button).click {
                // The request is sent only after the user confirms. SchedulerHelper.switchToMain
                // is applied so the result callbacks can touch views.
                AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title)
                        .setMessage("该操作不可恢复，确定要注销会员吗？")
                        .setPositiveButton(R.string.dr_determine) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()

                            //申请注销会员
                            AccountApi.instance.memberDel(AccountManager.memberNo!!)
                                    .compose(SchedulerHelper.switchToMain())
                                    .subscribe({
                                        // Only result 1 counts as success. Any other result leaves
                                        // the screen as it is.
                                        if(it.result == 1){
                                            // Marks the cached member as canceling before refresh
                                            // rebuilds the screen.
                                            AccountManager.memberInfo?.isCanceling = 1

                                            refresh()
                                        }
                                    }, {
                                        // Failures are only printed; the user sees no message and
                                        // the button stays.
                                        it.printStackTrace()
                                    })

                        }
                        .setNegativeButton(R.string.dr_cancel) { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
            }
        }

        if(AccountManager.memberInfo?.isCanceling  == 1
                && AccountManager.memberType == -1
                && AccountManager.memberInfo?.memberType2 != 1
        )
        {
            // The hint under the button follows the same pending-cancellation check as the name
            // label above.
            findViewById<AppCompatTextView>(R.id.member_del_button_hit).visibility = View.VISIBLE
        }else{
            findViewById<AppCompatTextView>(R.id.member_del_button_hit).visibility = View.GONE
        }

        // trim removes surrounding whitespace, such as the newlines produced by the trailing br
        // tags.
        findViewById<AppCompatTextView>(R.id.member_del_content).text =
                (member_del_title + member_del_hit + member_del_content2).compatHtml().trim()
    }
}
