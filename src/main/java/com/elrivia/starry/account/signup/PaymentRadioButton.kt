/*
 * Draws one duration choice as a centered vertical pair of text views, a month label above a
 * price, on a fixed background drawable. setMonthAndPrice fills both and stores the month, and the
 * getters return that month and the price as displayed text.
 */
package com.elrivia.starry.account.signup

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant

class PaymentRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    private val monthText: TextView
    private val priceText: TextView
    /**
     * Reported by getMonth; stays 1 until setMonthAndPrice runs.
     */
    private var durationMonth: Int = 1

    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER

        monthText = AppCompatTextView(context).apply {
            textSize = 12f
            setTextColor(ContextCompat.getColor(context, R.color.dr_black))
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        addView(monthText)

        priceText = AppCompatTextView(context).apply {
            textSize = 18f
            setTextColor(ContextCompat.getColor(context, R.color.dr_yellow))
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        addView(priceText)

        setBackground(ContextCompat.getDrawable(context, R.drawable.payment_duration_bg))
    }

    fun setMonthAndPrice(month: Int, price: Double) {
        durationMonth = month
        monthText.text = java.lang.String.format(Constant.MONTH_TEMPLATE, month)
        // Whole prices go to the template as an Int and others as a Double, so 30.0 is passed as
        // 30 while 29.5 stays 29.5.
        if (0 == price.compareTo(price.toInt().toDouble())) {
            priceText.text = java.lang.String.format(Constant.PRICE_TEMPLATE, price.toInt())
        } else {
            priceText.text = java.lang.String.format(Constant.PRICE_TEMPLATE, price)
        }
    }

    fun getMonth(): Int {
        return durationMonth
    }

    /**
     * Returns the formatted text, not the numeric price.
     */
    fun getPrice(): String {
        return priceText.text.toString()
    }

}
