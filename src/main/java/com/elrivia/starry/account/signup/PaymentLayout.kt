/*
 * Builds a sign-up payment panel from the layout_payment resource and fills it from a list of
 * Payment records. init(payments) sends each record by payType to its own section. It appends
 * description rows to every matched section. For the Alipay, Weixin and Yipay sections it also
 * wires a duration picker whose selection rewrites a validity-period label. showPayment then makes
 * one section visible at a time, keeping the shown container in currentPaymentView and the
 * requested type in currentType, while perMonthPrice is exposed publicly.
 */
package com.elrivia.starry.account.signup

import android.content.Context
import android.support.transition.AutoTransition
import android.support.transition.TransitionManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Payment
import com.elrivia.starry.common.data.PaymentType

import io.github.zenbetro.extension.parseLastDayOfMonth

class PaymentLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Monthly price from the last priced Alipay, Weixin or Yipay record handled by init; stays 0.0
     * when no such record has a price.
     */
    var perMonthPrice: Double = 0.toDouble()
    /**
     * Lazy, so the resource is read only when the first validity label is formatted; every use
     * formats it with a single date string.
     */
    private val periodTemplate: String by lazy { resources.getString(R.string.account_payment_validity_period) }
    private val inflater: LayoutInflater
    private val titleView: TextView
    private val progressView: View

    /**
     * Section currently visible; null before the first showPayment call or after a call with an
     * unknown type.
     */
    private var currentPaymentView: View? = null
    /**
     * Last type passed to showPayment, -1 until then, stored even when no section matches it.
     */
    var currentType: Int = -1

    init {
        orientation = LinearLayout.VERTICAL
        inflater = LayoutInflater.from(context)
        // Attaching the inflated children to this view is what lets every findViewById in this
        // class find the payment sections.
        inflater.inflate(R.layout.layout_payment, this, true)

        titleView = findViewById(R.id.payment_title)
        progressView = findViewById(R.id.payment_progress)
        findViewById<View>(2131690114)
    }

    fun setTitle(title: String) {
        titleView.setTextColor(ContextCompat.getColor(context, R.color.dr_black))
        titleView.text = title
    }

    fun setLoadingIndicator(active: Boolean) {
        progressView.visibility = if (active) View.VISIBLE else View.GONE
    }

    /**
     * A null list does nothing, and records whose payType matches no branch are skipped. Each call
     * appends intro rows again, so calling it twice duplicates them.
     */
    fun init(payments: List<Payment>?) {
        payments?.forEach { payment ->
            val paymentType = payment.payType
            when {
                paymentType == PaymentType.SHANGHAI.id ->
                    initIntro(payment, findViewById<LinearLayout>(R.id.shanghai_payment_intro))
                paymentType == PaymentType.ZHEJIANG.id ->
                    initIntro(payment, findViewById<LinearLayout>(R.id.zhejiang_payment_intro))
                paymentType == PaymentType.ALIPAY.id -> {
                    // Without a monthly price the duration picker and validity label stay
                    // untouched, but the intro rows below are still added.
                    payment.pricePerMonth?.let {
                        perMonthPrice = it
                        // Starts the label at one month by passing 1 and the date template to the
                        // extension.
                        val validityPeriod = 1.parseLastDayOfMonth(Constant.PAYMENT_PERIOD_TEMPLATE)
                        findViewById<AppCompatTextView>(R.id.alipay_payment_validity_period).text = periodTemplate.format(validityPeriod)
                        // Each later selection reformats the same label, using the chosen duration
                        // in place of 1.
                        findViewById<PaymentRadioGroup>(R.id.alipay_payment_duration).onItemSelectedCallback = { duration ->
                            val date = duration.parseLastDayOfMonth(Constant.PAYMENT_PERIOD_TEMPLATE)
                            findViewById<AppCompatTextView>(R.id.alipay_payment_validity_period).text = periodTemplate.format(date)
                        }
                        findViewById<PaymentRadioGroup>(R.id.alipay_payment_duration).setUnitPrice(it)
                    }
                    initIntro(payment, findViewById<LinearLayout>(R.id.alipay_payment_intro))
                }
                paymentType == PaymentType.WEIXIN.id -> {
                    payment.pricePerMonth?.let {
                        perMonthPrice = it
                        val validityPeriod = 1.parseLastDayOfMonth(Constant.PAYMENT_PERIOD_TEMPLATE)
                        findViewById<AppCompatTextView>(R.id.weixin_payment_validity_period).text = periodTemplate.format(validityPeriod)
                        findViewById<PaymentRadioGroup>(R.id.weixin_payment_duration).onItemSelectedCallback = { duration ->
                            val date = duration.parseLastDayOfMonth(Constant.PAYMENT_PERIOD_TEMPLATE)
                            findViewById<AppCompatTextView>(R.id.weixin_payment_validity_period).text = periodTemplate.format(date)
                        }
                        findViewById<PaymentRadioGroup>(R.id.weixin_payment_duration).setUnitPrice(it)
                    }
                    initIntro(payment, findViewById<LinearLayout>(R.id.weixin_payment_intro))
                }
                paymentType == PaymentType.YIPAY.id -> {
                    payment.pricePerMonth?.let {
                        perMonthPrice = it
                        val validityPeriod = 1.parseLastDayOfMonth(Constant.PAYMENT_PERIOD_TEMPLATE)
                        findViewById<AppCompatTextView>(R.id.yipay_payment_validity_period).text =
                                periodTemplate.format(validityPeriod)
                        findViewById<PaymentRadioGroup>(R.id.yipay_payment_duration).onItemSelectedCallback = { duration ->
                            val date = duration.parseLastDayOfMonth(Constant.PAYMENT_PERIOD_TEMPLATE)
                            findViewById<AppCompatTextView>(R.id.yipay_payment_validity_period).text = periodTemplate.format(date)
                        }
                        findViewById<PaymentRadioGroup>(R.id.yipay_payment_duration).setUnitPrice(it)
                    }
                    initIntro(payment, findViewById<LinearLayout>(R.id.yipay_payment_intro))
                }
                paymentType == PaymentType.COUPON.id ->
                    initIntro(payment, findViewById<LinearLayout>(R.id.coupon_payment_intro))
            }
        }
    }

    fun showPayment(payType: Int) {
        currentType = payType
        // The background is applied on the first showing and again after an unknown type has reset
        // currentPaymentView; this method never removes it.
        if (currentPaymentView == null) {
            setBackgroundResource(R.drawable.account_edit_blue_bg)
        }
        val paymentView: ViewGroup? =
                when {
                    payType == PaymentType.SHANGHAI.id -> findViewById<FrameLayout>(R.id.shanghai_payment_layout)
                    payType == PaymentType.ZHEJIANG.id -> findViewById<FrameLayout>(R.id.zhejiang_payment_layout)
                    payType == PaymentType.ALIPAY.id -> findViewById<LinearLayout>(R.id.alipay_payment_layout)
                    payType == PaymentType.WEIXIN.id -> findViewById<LinearLayout>(R.id.weixin_payment_layout)
                    payType == PaymentType.YIPAY.id -> findViewById<LinearLayout>(R.id.yipay_payment_layout)
                    payType == PaymentType.COUPON.id -> findViewById<LinearLayout>(R.id.coupon_payment_layout)
                    else -> null
                }
        // Switching to the section already shown does nothing, so no transition runs.
        if (currentPaymentView != paymentView) {
            // Requires this view to have a ViewGroup parent, or the cast fails; the transition
            // animates the hide and show on that parent.
            TransitionManager.beginDelayedTransition(parent as ViewGroup, AutoTransition())
            currentPaymentView?.visibility = View.GONE
            paymentView?.visibility = View.VISIBLE
            currentPaymentView = paymentView
        }
    }

    private fun initIntro(payment: Payment, layout: LinearLayout) {
        payment.payDescArr.forEach { introText ->
            val introView = inflater.inflate(R.layout.layout_payment_intro, this, false)
            val labelView = introView.findViewById<TextView>(R.id.payment_intro_label)
            val contentView = introView.findViewById<TextView>(R.id.payment_intro_content)
            // The first two characters become the label and the rest the content, so "01abc" gives
            // "01" and "abc"; a string shorter than two characters makes substring throw.
            labelView.text = introText.substring(0, 2)
            contentView.text = introText.substring(2)
            layout.addView(introView)
        }
    }
}
