package com.elrivia.starry.doctor.doctorclinic

import android.widget.TextView

/**
 * Labels each payment-type row; null text clears the view, and a null view does nothing.
 */
internal object PaymentTypeTextSetter : (TextView?, String?) -> Unit {
    override fun invoke(textView: TextView?, text: String?) {
        textView?.text = text
    }
}
