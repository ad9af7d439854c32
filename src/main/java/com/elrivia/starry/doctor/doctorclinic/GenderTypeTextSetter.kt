/*
 * Binds a gender option to a row by writing its gender label; a null text view is skipped.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.widget.TextView
import com.elrivia.starry.common.data.GenderType

internal object GenderTypeTextSetter : (TextView?, GenderType) -> Unit {
    override fun invoke(textView: TextView?, genderType: GenderType) {
        textView?.text = genderType.gender
    }
}
