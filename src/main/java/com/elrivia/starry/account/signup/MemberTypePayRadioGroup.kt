/*
 * Turns the payment-method tiles declared in the inflated layout into a single-choice set. Each
 * tile's click runs the shared callback, which moves the selection and then passes the tile's pay
 * type to the listener set through setOnItemSelectedCallback. Each preset method picks one tile,
 * fills its icon and text, sets presetPayType and changes visibility. getPayType reads whichever
 * tile is selected when it is called.
 */
package com.elrivia.starry.account.signup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.google.android.flexbox.FlexboxLayout

import io.github.zenbetro.extension.click

import kotlinx.android.synthetic.main.layout_membertype_pay_radiogroup.view.*

class MemberTypePayRadioGroup : FlexboxLayout {

    private var currentView: View? = null
    private var onItemSelectedCallback: ((payType: Int) -> Unit)? = null
    // Clears isSelected on the old view and sets it on the new one. Passing the view that is
    // already current does nothing, so clicking the selected tile leaves its state as it is.
    private fun setCurrentView(value: View?) {
        if (currentView != value) {
            currentView?.isSelected = false
            value?.isSelected = true
            currentView = value
        }

    }
    var presetPayType: Int = 0
    // Runs on every click, so the listener fires even when the clicked tile was already selected.
    // A view that is not a MemberTypePayRadioButton still becomes current but reports nothing.
    private val callback: (View) -> Unit = {
        setCurrentView(it)
        if (it is MemberTypePayRadioButton) {
            val payType = it.getPayType()
            onItemSelectedCallback?.invoke(payType)

        }
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflated with attachToRoot true, so the synthetic membertype_pay_* properties resolve to
        // children of this group. The selection and click wiring below depend on them.
        LayoutInflater.from(context).inflate(R.layout.layout_membertype_pay_radiogroup, this, true)

        //------ 设置默认选中的类型-----------------------
        setCurrentView(membertype_pay_baoyue)
        membertype_pay_baoyue.click(callback)
        membertype_pay_alipay.click(callback)
        membertype_pay_weixin.click(callback)
        membertype_pay_yipay.click(callback)
    }

    fun getOnItemSelectedCallback(): ((payType: Int) -> Unit)? {
        return onItemSelectedCallback
    }

    fun setOnItemSelectedCallback(onItemSelectedCallback: ((payType: Int) -> Unit)?) {
        this.onItemSelectedCallback = onItemSelectedCallback
    }

    // Shows only the baoyue tile, with the telecom icon, the telecom strings and
    // Constant.PAY_TYPE_SH, and selects it without calling the listener.
    fun setTelecomText() {
        presetPayType = Constant.PAY_TYPE_SH
        setCurrentView(membertype_pay_baoyue)
        membertype_pay_baoyue.setPayIconText(R.mipmap.icon_telecom, resources.getString(R.string.memberpay_telecom_title), resources.getString(R.string.memberpay_telecom_intro), Constant.PAY_TYPE_SH)
        membertype_pay_baoyue.visibility = View.VISIBLE
        membertype_pay_weixin.visibility = View.GONE
        membertype_pay_alipay.visibility = View.GONE
        membertype_pay_yipay.visibility = View.GONE
    }


    // Hides only the baoyue tile and shows the weixin tile. The alipay and yipay tiles keep
    // whatever visibility they had, and the selection moves to weixin without a listener call.
    fun setWeiXinText() {
        presetPayType = Constant.PAY_TYPE_WEIXIN
        setCurrentView(membertype_pay_weixin)
        membertype_pay_weixin.setPayIconText(R.mipmap.icon_wx, resources.getString(R.string.memberpay_weixin_title), resources.getString(R.string.memberpay_weixin_intro), Constant.PAY_TYPE_WEIXIN)
        membertype_pay_baoyue.visibility = View.GONE
        membertype_pay_weixin.visibility = View.VISIBLE
    }


    fun setAliPayText() {
        presetPayType = Constant.PAY_TYPE_ALIPAY
        setCurrentView(membertype_pay_alipay)
        membertype_pay_alipay.setPayIconText(R.mipmap.icon_zfb, resources.getString(R.string.memberpay_zfb_title), resources.getString(R.string.memberpay_zfb_intro), Constant.PAY_TYPE_ALIPAY)
        membertype_pay_baoyue.visibility = View.GONE
        membertype_pay_alipay.visibility = View.VISIBLE
    }

    fun setYiPayText() {
        presetPayType = Constant.PAY_TYPE_YIPAY
        setCurrentView(membertype_pay_yipay)
        membertype_pay_yipay.setPayIconText(R.mipmap.icon_yipay, resources.getString(R.string.memberpay_yipay_title), resources.getString(R.string.memberpay_yipay_intro), Constant.PAY_TYPE_YIPAY)
        membertype_pay_baoyue.visibility = View.GONE
        membertype_pay_yipay.visibility = View.VISIBLE
    }


    // Throws if the current view is not a MemberTypePayRadioButton; reports the selected button's
    // type, which can differ from presetPayType after a click.
    fun getPayType(): Int {
        return (currentView as MemberTypePayRadioButton).getPayType()
    }



}
