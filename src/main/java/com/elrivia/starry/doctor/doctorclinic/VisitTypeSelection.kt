/*
 * Handles a visit-type pick: it animates the payment-type section, stores the type, rebuilds the
 * med card, scrolls to the bottom and closes the sheet.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.support.transition.AutoTransition
import android.support.transition.TransitionManager
import android.view.View
import android.widget.ScrollView
import com.elrivia.starry.R
import com.elrivia.starry.widget.FilterBottomSheetDialog
import com.elrivia.starry.widget.InfoDisplayLayout

internal class VisitTypeSelection(
        private val activity: DoctorClinicActivity,
        private val visitTypeDialog: FilterBottomSheetDialog<*>
) : (String?, Int) -> Unit {
    override fun invoke(name: String?, position: Int) {
        TransitionManager.beginDelayedTransition(activity.findViewById<InfoDisplayLayout>(R.id.doctor_clinic_payment_type), AutoTransition())
        // Stored one-based, so picking the first row (position 0) sets visitType to 1; the name
        // argument is unused.
        activity.visitType = position + 1
        activity.setupMedCardView()
        // Posting waits for the pending layout, so fullScroll reaches the new bottom.
        activity.findViewById<ScrollView>(R.id.doctor_clinic_scrollview).post {
            activity.findViewById<ScrollView>(R.id.doctor_clinic_scrollview).fullScroll(View.FOCUS_DOWN)
        }
        visitTypeDialog.dismiss()
    }
}
