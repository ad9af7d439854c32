package com.elrivia.starry.doctor.doctorclinic

import android.widget.TextView

/**
 * Null text clears the view; a null view does nothing.
 */
internal object DialogTextSetterThree : (TextView?, String?) -> Unit {
    override fun invoke(textView: TextView?, text: String?) {
        textView?.text = text
    }
}
