/*
 * View-click callback that shows the surgery-type bottom sheet it was built with; the clicked view
 * is ignored.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.view.View
import com.elrivia.starry.widget.FilterBottomSheetDialog

internal class SurgeryTypeDialogOpener(
        private val surgeryTypeDialog: FilterBottomSheetDialog<*>
) : (View) -> Unit {
    override fun invoke(it: View) {
        surgeryTypeDialog.show()
    }

}
