/*
 * Drives an account signup screen. Reactive text and checkbox streams enable the code-request and
 * apply buttons, and the apply click reads the form and the chosen payment type and hands them to
 * the presenter. The presenter calls back into this view with the payment options, the loading
 * state and the order result. createOrder stores the type and month that navigateToPaymentView
 * later reads to pick the next screen. needShowMessage and confirmMessage, filled from the payment
 * list and the picker, decide whether apply shows a confirmation dialog first.
 */
package com.elrivia.starry.account.signup

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.PaymentList
import com.elrivia.starry.common.data.PaymentType
import com.elrivia.starry.common.data.SingupResult
import com.elrivia.starry.common.data.source.remote.AccountApi
import com.elrivia.starry.widget.FilterBottomSheetDialog
import com.elrivia.starry.widget.ProgressDialogFragment
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView

import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.compatHtml
import io.github.zenbetro.extension.isPhone
import io.github.zenbetro.extension.toast
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import kotlinx.android.synthetic.main.activity_account_signup.*
import kotlinx.android.synthetic.main.layout_payment.*

class AccountSignupActivity : BaseActivity(),AccountSignupContract.View {
    // Null until setupPresenter runs; every call goes through ?. so nothing happens before then.
    private var presenter: AccountSignupContract.Presenter? = null
    private lateinit var progressFragment: ProgressDialogFragment
    // Set only for the coupon type but always passed to the presenter, so other types send
    // whatever it last held, or null if it was never set.
    private var couponCode:String? = null
    // Defaults to one month and is overwritten only for Alipay and WeChat, whose duration pickers
    // supply it.
    private var month = 1
    // Set by the payment picker when the chosen entry has showConfirm equal to 1.
    var needShowMessage = false
    private var confirmMessage:String? = null

    // Snapshots taken in createOrder, so the result callback sees the same type the order was made
    // with.
    private var name = ""
    private var mobile = ""
    private var idcard = ""
    private var code = ""
    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_signup)

        // Created before setupPresenter so setSignupLoadingIndicator can use it from the
        // presenter's first callback.
        progressFragment = ProgressDialogFragment()

        setupView()
        setupPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
    }

    private fun setupView() {

        //为权限协议设置点击查看事件
        rule_check_title.text = getString(R.string.account_signup_rule_hint).compatHtml()
        rule_check_title.click {
            startActivity(Intent(this,SignupRuleActivity::class.java))
        }

        // The code button is enabled only while the mobile field holds a value that isPhone
        // accepts.
        RxTextView.textChanges(signup_mobile_edit)
                .map {it.toString().isPhone()}
                .subscribe {signup_code_btn.isEnabled = it }

        //请求手机验证码获取
        signup_code_btn.click {
            AccountApi.instance.fetchSignupCode(signup_mobile_edit.text.toString())
                    .compose(SchedulerHelper.switchToMain())
                    .subscribe(Consumer {
                        result ->
                        toast(result.message)
                        // The countdown starts only when the server result is 1; otherwise the
                        // message is shown and the button stays usable.
                        if(result.result == 1) {
                            signup_code_btn.countdown()
                        }
                    }, Consumer(RetrofitErrorHandler {
                        toast("发送失败，请重试")
                    }))
        }

        // RxBinding emits each widget's current value on subscription, so combineLatest evaluates
        // once right away and the apply button starts disabled.
        val mobileChanges = RxTextView.textChanges(signup_mobile_edit)
        val codeChanges = RxTextView.textChanges(signup_code_edit)
        val nameChanges = RxTextView.textChanges(signup_name_edit)
        val idcardChanges = RxTextView.textChanges(signup_idcard_edit)
        val ruleChanges = RxCompoundButton.checkedChanges(rule_check_box)
        //组合输入完整性判断
        Observables.combineLatest(mobileChanges,codeChanges,nameChanges,idcardChanges,ruleChanges) {
                mobile:CharSequence,
                code:CharSequence,
                name:CharSequence?,
                idcard:CharSequence,
                rule:Boolean ->
                mobile.toString().isPhone()&&
                        code.length == 6 &&
                        !name.isNullOrEmpty() &&
                        idcard.length == 18 &&
                        rule
        }.subscribe {
            signup_apply_btn.isEnabled = it
        }

        signup_apply_btn.click {
            // When the picked type asks for confirmation, the order is created only from the
            // positive button, and cancel just closes the dialog.
            if (needShowMessage) {
                AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title)
                        .setMessage(confirmMessage)
                        .setPositiveButton(R.string.dr_determine, { dialog, _ ->
                            //根据当前选择的支付方式来确定后续动作
                            dialog.dismiss()
                            createOrder()
                        })
                        .setNegativeButton(R.string.dr_cancel, { dialog, _ ->
                            dialog.dismiss()
                        })
                        .create()
                        .show()
            } else {
                createOrder()
            }
        }

    }

    // Reads every field at click time rather than from the validation stream. It returns without
    // calling the presenter if no type is chosen or if the coupon type has an empty code.
    internal fun createOrder() {
        name = signup_name_edit.text.toString()
        idcard = signup_idcard_edit.text.toString()
        mobile = signup_mobile_edit.text.toString()
        code = signup_code_edit.text.toString()
        type = payment_layout.currentType
        // The toast shows that -1 from currentType means no payment type is selected.
        if(type == -1) {
            //未选择支付方式
            toast(R.string.account_payment_title)
            return
        }

        if(type == PaymentType.ALIPAY.id) {
            month = alipay_payment_duration.getMonth()
        } else if(type == PaymentType.WEIXIN.id) {
            month = weixin_payment_duration.getMonth()
        } else if(type == PaymentType.COUPON.id) {
            couponCode = coupon_payment_code_edit.text.toString()
            if(couponCode.isNullOrEmpty()) {
                toast(R.string.account_couponcode_error)
                return
            }
        }

        // For non-Alipay and non-WeChat types, month is whatever was last stored, which is 1
        // unless an earlier attempt changed it.
        presenter?.createPaymentOrder(name,idcard,type,mobile,code,month,couponCode,0.0)
    }

    private fun setupPresenter() {
        presenter = AccountSignupPresenter(this)
        bindPresenter(presenter!!)
        // Called after the field and the binding are in place, so callbacks into this view find
        // the presenter set.
        presenter?.subscribe()
    }

    override fun bindPresenter(presenter: AccountSignupContract.Presenter) {
        this.presenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        payment_layout.setLoadingIndicator(active)
    }

    // Drives the modal progress dialog shown while the signup order is being created.
    override fun setSignupLoadingIndicator(active: Boolean) {
        if(active) {
            progressFragment.show(this)
        } else {
            progressFragment.dismiss()
        }
    }

    // Success means the result is 1. For Shanghai, Zhejiang and coupon, the result screen opens
    // either way and this screen closes only on success. For Alipay and WeChat, success opens pay
    // confirmation with the order, the month, the monthly price and the total and then closes
    // this screen, while failure opens the result screen and stays. Any other type does nothing.
    override fun navigateToPaymentView(result: SingupResult) {
        val success = result.result == 1
        if(type == PaymentType.SHANGHAI.id
                || type == PaymentType.ZHEJIANG.id
                || type == PaymentType.COUPON.id) {
            val intent = Intent(this,SignupResultActivity::class.java)
            intent.putExtra(Constant.RESULT_TYPE_EXTRA,success)
            intent.putExtra(Constant.RESULT_MESSAGE_EXTRA,result.message)
            startActivity(intent)
            if(success) {
                finish()
            }
        } else if(type == PaymentType.ALIPAY.id
                || type == PaymentType.WEIXIN.id) {
            //前往微信或支付宝支付
            if(success) {
                val intent = Intent(this,AccountPayConfirmActivity::class.java)
                intent.putExtra(Constant.PAY_ORDER_EXTRA,result)
                intent.putExtra(Constant.PAY_MONTH_EXTRA,month)
                intent.putExtra(Constant.PAY_UNIT_PRICE_EXTRA,payment_layout.perMonthPrice)
                intent.putExtra(Constant.PAY_TOTAL_PRICE_EXTRA,payment_layout.perMonthPrice * month)
                startActivity(intent)
                finish()
            } else {
                val intent = Intent(this,SignupResultActivity::class.java)
                intent.putExtra(Constant.RESULT_TYPE_EXTRA,success)
                intent.putExtra(Constant.RESULT_MESSAGE_EXTRA,result.message)
                startActivity(intent)
            }
        }

    }

    override fun showEmpty() {

    }

    // With a null list, confirmMessage and the payment data both become null and are passed on as
    // they are.
    override fun initPayment(paymentList: PaymentList?) {
        confirmMessage = paymentList?.confirmMessage
        val paymentData = paymentList?.payTypeList
        payment_layout.init(paymentData)
        val paymentDialog = FilterBottomSheetDialog(this,paymentData,false)
        paymentDialog.bindView { view, data ->
            view?.text = data.payTypeName
        }

        // A null selection only dismisses the dialog and leaves the title, the shown payment and
        // needShowMessage unchanged.
        paymentDialog.onConditionSelected { data, b ->
            if (data!=null) {
                payment_layout.setTitle(data.payTypeName)
                payment_layout.showPayment(data.payType)
                //设置是否需要显示对应的提示内容
                needShowMessage = data.showConfirm == 1
            }
            paymentDialog.dismiss()
        }

        // The picker can open only after initPayment has wired this click, so no type can be
        // chosen before the payment list arrives.
        payment_type_choose.click {
            paymentDialog.show()
        }
    }
}
