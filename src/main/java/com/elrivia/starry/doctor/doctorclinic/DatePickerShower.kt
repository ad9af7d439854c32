/*
 * View-click callback that opens the date picker dialog it holds, ignoring which view was clicked.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.app.DatePickerDialog
import android.view.View

internal class DatePickerShower(
        private val datePickerDialog: DatePickerDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        datePickerDialog.show()
    }

}
