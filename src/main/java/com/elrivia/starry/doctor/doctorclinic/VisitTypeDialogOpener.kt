/*
 * View-click callback that shows the visit-type bottom sheet it was built with; the clicked view
 * is ignored.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.view.View
import com.elrivia.starry.widget.FilterBottomSheetDialog

internal class VisitTypeDialogOpener(
        private val visitTypeDialog: FilterBottomSheetDialog<*>
) : (View) -> Unit {
    override fun invoke(it: View) {
        visitTypeDialog.show()
    }
}
