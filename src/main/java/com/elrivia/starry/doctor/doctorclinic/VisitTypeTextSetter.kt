package com.elrivia.starry.doctor.doctorclinic

import android.widget.TextView

/**
 * Labels each visit-type row; null text clears the view, and a null view does nothing.
 */
internal object VisitTypeTextSetter : (TextView?, String?) -> Unit {
    override fun invoke(textView: TextView?, text: String?) {
        textView?.text = text
    }
}
