/*
 * View-click callback that shows the gender-type bottom sheet it was built with; the clicked view
 * is ignored.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.view.View
import com.elrivia.starry.widget.FilterBottomSheetDialog

internal class GenderTypeDialogOpener(
        private val genderTypeDialog: FilterBottomSheetDialog<*>
) : (View) -> Unit {
    override fun invoke(it: View) {
        genderTypeDialog.show()
    }

}
