/*
 * Handles a payment-type pick: it animates the med card, stores the index, rebuilds the card,
 * scrolls to the bottom and closes the sheet.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.support.transition.AutoTransition
import android.support.transition.TransitionManager
import android.view.View
import android.widget.ScrollView
import com.elrivia.starry.R
import com.elrivia.starry.widget.FilterBottomSheetDialog
import com.elrivia.starry.widget.InfoDisplayLayout

internal class PaymentTypeSelection(
        private val activity: DoctorClinicActivity,
        private val paymentTypeDialog: FilterBottomSheetDialog<*>
) : (String?, Int) -> Unit {
    override fun invoke(name: String?, position: Int) {
        TransitionManager.beginDelayedTransition(activity.findViewById<InfoDisplayLayout>(R.id.doctor_clinic_med_card), AutoTransition())
        // Stores the zero-based position unchanged; the name argument is unused.
        activity.paymentType = position
        activity.setupMedCardView()
        // Posting waits for the pending layout, so fullScroll reaches the new bottom.
        activity.findViewById<ScrollView>(R.id.doctor_clinic_scrollview).post {
            activity.findViewById<ScrollView>(R.id.doctor_clinic_scrollview).fullScroll(View.FOCUS_DOWN)
        }
        paymentTypeDialog.dismiss()
    }

}
