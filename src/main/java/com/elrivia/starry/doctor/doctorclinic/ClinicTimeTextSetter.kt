/*
 * Binds a clinic time entry to a row by writing its time text; a null text view does nothing.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.widget.TextView
import com.elrivia.starry.common.data.ClinicDetailTime

internal object ClinicTimeTextSetter : (TextView?, ClinicDetailTime) -> Unit {
    override fun invoke(textView: TextView?, time: ClinicDetailTime) {
        textView?.text = time.time
    }
}
