/*
 * Builds the choices for a patient dialog: initDialog appends the localized modify entry only when
 * the patient's canUpdate flag equals 1.
 */
package com.elrivia.starry.mine.patient.patientlist

import android.content.Context
import android.widget.ArrayAdapter

import com.elrivia.starry.R
import com.elrivia.starry.common.data.Patient

class PatientDialogArrayAdapter(context: Context, resource: Int) : ArrayAdapter<String>(context, resource) {
    fun initDialog(patient: Patient) {
        if (patient.canUpdate == 1) {
            add(context.getString(R.string.dr_modify))
        }
    }
}
