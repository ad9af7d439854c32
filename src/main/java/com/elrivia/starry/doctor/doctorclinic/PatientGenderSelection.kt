/*
 * Item-selection callback for the gender sheet that stores the chosen label on the activity and
 * then closes the sheet.
 */
package com.elrivia.starry.doctor.doctorclinic

import com.elrivia.starry.common.data.GenderType
import com.elrivia.starry.widget.FilterBottomSheetDialog

internal class PatientGenderSelection(
        private val genderTypeDialog: FilterBottomSheetDialog<*>,
        private val activity: DoctorClinicActivity
) : (GenderType?, Int) -> Unit {
    override fun invoke(genderType: GenderType?, position: Int) {
        // A null selection stores an empty string, so patientGender is never assigned null here.
        val gender = genderType?.gender ?: ""
        activity.patientGender = gender
        genderTypeDialog.dismiss()
    }
}
