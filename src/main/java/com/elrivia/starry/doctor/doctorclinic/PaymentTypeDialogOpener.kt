/*
 * View-click callback that shows the payment-type bottom sheet it was built with; the clicked view
 * is ignored.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.view.View
import com.elrivia.starry.widget.FilterBottomSheetDialog

internal class PaymentTypeDialogOpener(
        private val paymentTypeDialog: FilterBottomSheetDialog<*>
) : (View) -> Unit {
    override fun invoke(it: View) {
        paymentTypeDialog.show()
    }

}
