/*
 * Inflates the payment option layout into this flex container and keeps one option view selected
 * at a time. A click on the one-month button goes through callback, which moves the selection
 * through currentView's setter and then reports that button's month to onItemSelectedCallback.
 * setUnitPrice fills in that button's month and price, and getMonth and getPrice read them back
 * from whichever view is current.
 */
package com.elrivia.starry.account.signup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.elrivia.starry.R
import com.google.android.flexbox.FlexboxLayout

import io.github.zenbetro.extension.click

class PaymentRadioGroup @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FlexboxLayout(context, attrs, defStyleAttr) {

    var onItemSelectedCallback: ((Int) -> Unit)? = null

    /**
     * The setter clears isSelected on the old view and sets it on the new one. Assigning the view
     * that is already current does nothing, so a repeated click leaves the selection as it is.
     */
    private var currentView: View? = null
        set(value) {
            if (field != value) {
                field?.let { it.isSelected = false }
                value?.let { it.isSelected = true }
                field = value
            }
        }

    /**
     * The selection is updated before the month is reported, so a listener can already read
     * getMonth or getPrice inside onItemSelectedCallback.
     */
    private val callback: (View) -> Unit = {
        currentView = it
        if (it is PaymentRadioButton) {
            val month = it.getMonth()
            onItemSelectedCallback?.invoke(month)
        }
    }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_payment_radiogroup, this, true)
        currentView = findViewById<PaymentRadioButton>(R.id.payment_onemonth)
        findViewById<PaymentRadioButton>(R.id.payment_onemonth).isSelected = true
        findViewById<PaymentRadioButton>(R.id.payment_onemonth).click(callback)
    }

    /**
     * For example, a unitPrice of 30.0 gives the one-month button month 1 and price 30.0.
     */
    fun setUnitPrice(unitPrice: Double) {
        findViewById<PaymentRadioButton>(R.id.payment_onemonth).setMonthAndPrice(1, 1 * unitPrice)
    }

    fun getMonth() = (currentView as PaymentRadioButton).getMonth()
    fun getPrice() = (currentView as PaymentRadioButton).getPrice()
}
