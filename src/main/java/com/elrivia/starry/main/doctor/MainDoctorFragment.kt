/*
 * Screen for searching doctors, reusing the doctor list behaviour from its parent fragment with
 * its own layout. The keyboard's search action and the confirm button do the same job: hide the
 * keyboard and pass the trimmed text of the search field to the presenter as its keyword.
 */
package com.elrivia.starry.main.doctor

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import com.elrivia.starry.R
import com.elrivia.starry.doctor.doctorlist.DoctorListFragment
import com.elrivia.starry.doctor.doctorlist.DoctorListPresenter

import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.hideKeyboard

class MainDoctorFragment : DoctorListFragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_main_doctor, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the presenter is not a DoctorListPresenter, the cast gives null and neither search
        // control has any effect.
        val presenter = presenter as? DoctorListPresenter
        getView()!!.findViewById<AppCompatEditText>(R.id.search_doctor_toolbar_edit).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                activity.hideKeyboard(getView()!!.findViewById<AppCompatEditText>(R.id.search_doctor_toolbar_edit))
                presenter?.keyWord = v.text.toString().trim()
            }
            // Returning true consumes every editor action, including ones other than search.
            true
        }
        getView()!!.findViewById<AppCompatTextView>(R.id.search_toolbar_confirm).click {
            // Trimming drops surrounding spaces, so "  heart " becomes "heart".
            val keyword = getView()!!.findViewById<AppCompatEditText>(R.id.search_doctor_toolbar_edit).text.toString().trim()
            activity.hideKeyboard(getView()!!.findViewById<AppCompatEditText>(R.id.search_doctor_toolbar_edit))
            presenter?.keyWord = keyword
        }
    }
}
