/*
 * Builds a membership purchase panel that inflates its own layout and fills each plan's intro
 * rows, price and duration option from a list of MemberType entries. The current selection is kept
 * in public mutable fields. init must run after construction. It registers callbacks on the
 * duration group and the payment group. Those callbacks decide which intro, validity and tips
 * views are visible and rewrite months, price and currentPayType. Lazily loaded string templates
 * format prices and dates, and compatHtml turns the result into styled text.
 */
package com.elrivia.starry.account.signup

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.MemberNameType
import com.elrivia.starry.common.data.MemberType
import com.elrivia.starry.common.data.PaymentType
import io.github.zenbetro.extension.parseLastDayOfMonth
import io.github.zenbetro.extension.compatHtml

class MemberTypeLayout : LinearLayout {

    /**
     * Kept so that initIntro can inflate one row per description entry after construction.
     */
    private val inflater: LayoutInflater

    private val progressView: View

    /**
     * Per-plan prices are filled by init and read again by the duration callback each time a plan
     * is selected, so the price text always uses the latest values.
     */
    var onePrice = 0.0
    var threePrice = 0.0
    var aonemonthPrice = 0.0
    /**
     * months and price are reset to 0 for the monthly plan. For the one-month and three-month
     * plans they are copied from the duration group when that plan is selected.
     */
    var months = 0
    var price = 0.0
    /**
     * Holds one of the Constant.PAY_TYPE_* values. A plan selection sets a default, and the
     * payment group callback overwrites it.
     */
    var currentPayType = 0
    /**
     * Only the monthly entry in init assigns this. Selecting another plan later does not change
     * it.
     */
    var currentMemberType = 0
    var aonemonthtext: String? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.VERTICAL
        inflater = LayoutInflater.from(context)
        // With attachToRoot set to true, the inflated children belong to this view, which is why
        // every findViewById call in this class can look them up directly.
        inflater.inflate(R.layout.layout_membertype, this, true)
        progressView = findViewById(R.id.payment_progress)


    }

    /**
     * The templates are resolved from resources on first use, not during construction.
     */
    private val periodTemplate : String by lazy { resources.getString(R.string.account_payment_validity_period) }
    private val onePriceTemplate : String by lazy { resources.getString(R.string.account_payment_oneprice) }
    private val threePriceTemplate : String by lazy { resources.getString(R.string.account_payment_threeprice) }

    fun setLoadingIndicator(active: Boolean) {
        progressView.visibility = if (active) View.VISIBLE else View.GONE
    }

    /**
     * Entries are handled in list order, and an entry whose memberType matches none of the three
     * plans is skipped by the branches. With a null list nothing is filled and no callbacks are
     * registered.
     */
    fun init(payments: List<MemberType>?, idCardNo: String) {
        payments?.forEach {
            // The monthly entry makes the monthly plan the starting selection: its intro is shown,
            // months and price are reset, and the pay type becomes the Constant.PAY_TYPE_SH value.
            if (it.memberType == MemberNameType.MONTHLY.id) { // 月会员
                initIntro(it.memberDescArr, findViewById(R.id.membertype_one_intro))
                findViewById<LinearLayout>(R.id.membertype_three_intro).visibility = View.GONE
                findViewById<LinearLayout>(R.id.membertype_one_intro).visibility = View.VISIBLE
                onePrice = it.totalPrice
                currentPayType = Constant.PAY_TYPE_SH
                months = 0
                price = 0.0
                currentMemberType = it.memberType

                findViewById<AppCompatTextView>(R.id.membertype_payment_price).text = String.format(onePriceTemplate, onePrice).compatHtml()
                findViewById<MemberTypeRadioGroup>(R.id.membertype_payment_duration).setOneMemberType(it.months, it.totalPrice, it.memberType)
                findViewById<MemberTypePayRadioGroup>(R.id.membertype_payment_pay_group).setTelecomText()
            } else if(it.memberType == MemberNameType.ONE.id) {
                // The one-month plan is filled only for ID numbers that do not start with "310".
                // For example, "3101…" skips this entry entirely, while "1101…" fills its price,
                // intro, tips and duration option.
                if(!idCardNo.startsWith("310")) {
                    aonemonthPrice = it.totalPrice
                    initIntro(it.memberDescArr, findViewById(R.id.membertype_aonemonth_intro))
                    findViewById<AppCompatTextView>(R.id.membertype_payment_aonemonthtips).text = it.memo
                    findViewById<MemberTypeRadioGroup>(R.id.membertype_payment_duration).setAOneMonthMemberType(it.months, it.totalPrice, it.memberType)
                }
            }else if (it.memberType == MemberNameType.THREE.id) {// 3个月
                threePrice = it.totalPrice

                initIntro(it.memberDescArr, findViewById(R.id.membertype_three_intro))
                findViewById<MemberTypeRadioGroup>(R.id.membertype_payment_duration).setThreeMemberType(it.months, it.totalPrice, it.memberType)
            }
            // This listener is registered inside the loop, so it is set again for every entry and
            // the last registration replaces the earlier ones. Because it reads the price fields
            // only when a plan is selected, it sees the prices from every entry processed.
            findViewById<MemberTypeRadioGroup>(R.id.membertype_payment_duration).setOnItemSelectedCallback {
                if (it == MemberNameType.MONTHLY.id) {
                    currentPayType = Constant.PAY_TYPE_SH
                    months = 0
                    price = 0.0
                    findViewById<LinearLayout>(R.id.membertype_three_intro).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.membertype_one_intro).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.membertype_payment_validity).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.membertype_aonemonth_intro).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.membertype_payment_aonemonthtips).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.membertype_payment_price).text = String.format(onePriceTemplate, onePrice).compatHtml()
                    findViewById<MemberTypePayRadioGroup>(R.id.membertype_payment_pay_group).setTelecomText()
                }else if (it == MemberNameType.ONE.id) {
                    findViewById<LinearLayout>(R.id.membertype_one_intro).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.membertype_three_intro).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.membertype_aonemonth_intro).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.membertype_payment_validity).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.membertype_payment_aonemonthtips).visibility = View.VISIBLE

                    // The validity text comes from passing the plan id to parseLastDayOfMonth with
                    // Constant.PAYMENT_PERIOD_TEMPLATE, and that result is then inserted into
                    // periodTemplate.
                    val dataString = MemberNameType.ONE.id.parseLastDayOfMonth(Constant.PAYMENT_PERIOD_TEMPLATE)
                    findViewById<AppCompatTextView>(R.id.membertype_payment_validity).text = String.format(periodTemplate, dataString).compatHtml()
                    findViewById<AppCompatTextView>(R.id.membertype_payment_price).text = String.format(threePriceTemplate, aonemonthPrice).compatHtml()
                    findViewById<MemberTypePayRadioGroup>(R.id.membertype_payment_pay_group).setWeiXinText()
                    findViewById<MemberTypePayRadioGroup>(R.id.membertype_payment_pay_group).setAliPayText()
                    // YiPay is not offered for this plan; it may still show from the 3-month plan.
                    findViewById<View>(R.id.membertype_pay_yipay).visibility = View.GONE

                    // months and price are read back from the duration group after its selection
                    // changes, so these fields mirror whatever that group reports for the chosen
                    // plan.
                    months = findViewById<MemberTypeRadioGroup>(R.id.membertype_payment_duration).getMonth()
                    price = findViewById<MemberTypeRadioGroup>(R.id.membertype_payment_duration).getPrice()
                    // Alipay is the default pay type for this plan until the payment group
                    // callback reports a different choice.
                    currentPayType = Constant.PAY_TYPE_ALIPAY

                } else if (it == MemberNameType.THREE.id) {
                    findViewById<LinearLayout>(R.id.membertype_one_intro).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.membertype_three_intro).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.membertype_aonemonth_intro).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.membertype_payment_validity).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.membertype_payment_aonemonthtips).visibility = View.GONE

                    // This follows the same validity construction as the one-month branch, but
                    // passes the three-month plan id.
                    val dataString = MemberNameType.THREE.id.parseLastDayOfMonth(Constant.PAYMENT_PERIOD_TEMPLATE)
                    findViewById<AppCompatTextView>(R.id.membertype_payment_validity).text = String.format(periodTemplate, dataString).compatHtml()
                    findViewById<AppCompatTextView>(R.id.membertype_payment_price).text = String.format(threePriceTemplate, threePrice).compatHtml()
                    // All three pay options are shown here, which brings YiPay back if the
                    // one-month branch had hidden it.
                    findViewById<MemberTypePayRadioGroup>(R.id.membertype_payment_pay_group).setYiPayText()
                    findViewById<MemberTypePayRadioGroup>(R.id.membertype_payment_pay_group).setWeiXinText()
                    findViewById<MemberTypePayRadioGroup>(R.id.membertype_payment_pay_group).setAliPayText()
                    months = findViewById<MemberTypeRadioGroup>(R.id.membertype_payment_duration).getMonth()
                    price = findViewById<MemberTypeRadioGroup>(R.id.membertype_payment_duration).getPrice()
                    currentPayType = Constant.PAY_TYPE_ALIPAY
                }
            }

            // Payment ids that match none of the four PaymentType values leave currentPayType
            // unchanged.
            findViewById<MemberTypePayRadioGroup>(R.id.membertype_payment_pay_group).setOnItemSelectedCallback {
                if(it == PaymentType.SHANGHAI.id) {
                    currentPayType = Constant.PAY_TYPE_SH
                }else if(it == PaymentType.WEIXIN.id) {
                    currentPayType = Constant.PAY_TYPE_WEIXIN
                }else if(it == PaymentType.ALIPAY.id) {
                    currentPayType = Constant.PAY_TYPE_ALIPAY
                }else if(it == PaymentType.YIPAY.id) {
                    currentPayType = Constant.PAY_TYPE_YIPAY
                }
            }
        }
    }

    // Each entry's first two characters become the label, the rest the content.
    private fun initIntro(memberDescArr: List<String>, layout: LinearLayout) {
        // Rows are only ever appended and never cleared, so calling init again adds a second set
        // of rows to the same layout.
        memberDescArr.forEach {
            // The row is inflated with this as parent but not attached, which gives it layout
            // params; it is then added to the target layout below.
            val itemView = inflater.inflate(R.layout.layout_payment_intro, this, false)
            // Every entry must have at least two characters, otherwise substring throws.
            itemView.findViewById<TextView>(R.id.payment_intro_label).apply { text = it.substring(0, 2) }
            itemView.findViewById<TextView>(R.id.payment_intro_content).text = it.substring(2)
            layout.addView(itemView)
        }
    }
}
