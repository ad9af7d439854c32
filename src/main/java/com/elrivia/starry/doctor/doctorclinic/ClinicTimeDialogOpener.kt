/*
 * View-click callback that shows the clinic-time bottom sheet it was built with; the clicked view
 * is ignored.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.view.View
import com.elrivia.starry.widget.FilterBottomSheetDialog

internal class ClinicTimeDialogOpener(
        private val clinicTimeDialog: FilterBottomSheetDialog<*>
) : (View) -> Unit {
    override fun invoke(it: View) {
        clinicTimeDialog.show()
    }
}
