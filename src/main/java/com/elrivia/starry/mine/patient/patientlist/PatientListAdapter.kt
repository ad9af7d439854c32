/*
 * Binds patient records to list rows showing the name, mobile, card type and card number. When
 * showModify is true, a row shows either a modify button that opens the edit screen with the
 * patient id, or a tip describing when changes become possible. Tapping a row passes its patient
 * to the callback set through onItemClick. A null patients list behaves as an empty one.
 */
package com.elrivia.starry.mine.patient.patientlist

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Patient
import com.elrivia.starry.mine.patient.patientedit.PatientEditActivity

import io.github.zenbetro.extension.click

class PatientListAdapter(val activity: FragmentActivity, var patients: List<Patient>?, val showModify: Boolean = true)
    : RecyclerView.Adapter<PatientListAdapter.ViewHolder>() {

    private var onItemClickCallback: ((Patient) -> Unit)? = null
    private val inflater = LayoutInflater.from(activity)

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_patient_list, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // A null holder or list, or a missing entry, leaves the row unbound.
        patients?.get(position)?.let { patient ->
            holder?.modifyBtn?.visibility = View.GONE
            holder?.modifyTip?.visibility = View.GONE
            // An empty name falls back to the mobile number, so that row shows the mobile twice.
            holder?.nameText?.text = if (patient.name.isEmpty()) {
                patient.mobile
            } else {
                patient.name
            }
            holder?.mobileText?.text = patient.mobile
            holder?.typeText?.text = patient.cardName
            holder?.cardText?.text = patient.cardNo
            if (showModify) {
                if (patient.canUpdate == 1) {
                    holder?.modifyBtn?.visibility = View.VISIBLE
                    // The listener is set again on every bind and captures this patient, so a
                    // recycled row opens the right record.
                    holder?.modifyBtn?.click {
                        val intent = Intent(activity, PatientEditActivity::class.java).apply {
                            putExtra(Constant.PATIENT_ID_EXTRA, patient.id)
                        }
                        activity.startActivity(intent)
                    }
                } else if (patient.updateDays != 0) {
                    holder?.modifyTip?.visibility = View.VISIBLE
                    holder?.modifyTip?.text = patient.updateDesc
                }
            }
            // The listener reads the callback field when clicked, so rows bound before onItemClick
            // was called still reach the callback; while it is null, taps do nothing.
            holder?.itemView?.click {
                onItemClickCallback?.invoke(patient)
            }
        }
    }

    override fun getItemCount(): Int {
        return patients?.size ?: 0
    }

    fun onItemClick(callback: ((Patient) -> Unit)) {
        // Replaces any earlier callback; only one listener is kept.
        onItemClickCallback = callback
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The as? casts leave a field null when the view is missing or of another type, and the ?.
         * calls in onBindViewHolder then skip it.
         */
        val nameText = itemView.findViewById<View>(R.id.patient_list_name) as? TextView
        val mobileText = itemView.findViewById<View>(R.id.patient_list_mobile) as? TextView
        val typeText = itemView.findViewById<View>(R.id.patient_list_card_type) as? TextView
        val cardText = itemView.findViewById<View>(R.id.patient_list_card) as? TextView
        val modifyBtn = itemView.findViewById<View>(R.id.patient_list_modify) as? Button
        val modifyTip = itemView.findViewById<View>(R.id.patient_list_modify_tip) as? TextView
    }
}
