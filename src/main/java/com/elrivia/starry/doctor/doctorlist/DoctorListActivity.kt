/*
 * Shows the doctor list screen. It reads the filter flag, hospital id, section list and section id
 * from the launching intent. It attaches a DoctorListFragment to the content container unless one
 * is already there, then binds a DoctorListPresenter to it. The toolbar's search field and its
 * confirm button both hide the keyboard and pass the trimmed keyword to that presenter.
 */
package com.elrivia.starry.doctor.doctorlist

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Section
import io.github.zenbetro.extension.addFragment
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.hideKeyboard

class DoctorListActivity : BaseActivity() {

    private val hasFilter by lazy { intent.getBooleanExtra(Constant.DOCTOR_FILTER_EXTRA, false) }
    // An id of 0 means no id was passed
    private val hospitalId by lazy { intent.getIntExtra(Constant.HOSPITAL_ID_EXTRA, 0).let {
            id -> if (id == 0) null else id } }
    /**
     * Null when the launching intent carries no section list; it is passed to the fragment
     * unchanged.
     */
    private val sections by lazy { intent.getParcelableArrayListExtra<Section>(Constant.HOSPITAL_SECTION_EXTRA)}

    /**
     * Same 0-means-absent rule as hospitalId, but this id goes only to the presenter and never
     * into the fragment's arguments.
     */
    private val sectionId by lazy { intent.getIntExtra(Constant.SECTION_ID_EXTRA, 0).let {
        id -> if (id == 0) null else id} }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_doctor_list)

        setupView()
    }

    private fun setupView() {
        // After recreation the fragment manager already holds the fragment, so arguments are set
        // only on first creation, yet a new presenter is still built and bound on every onCreate.
        var fragment = supportFragmentManager.findFragmentById(R.id.doctor_list_content)
        if (fragment == null) {
            fragment = DoctorListFragment()
            val bundle = Bundle().apply {
                putBoolean(Constant.DOCTOR_FILTER_EXTRA, hasFilter)
                // The key is left out rather than stored as 0 when no hospital was given.
                hospitalId?.let { putInt(Constant.HOSPITAL_ID_EXTRA, it) }
                putParcelableArrayList(Constant.HOSPITAL_SECTION_EXTRA, sections)
            }
            fragment.arguments = bundle
            addFragment(R.id.doctor_list_content, fragment)
        }

        val presenter = DoctorListPresenter(fragment as DoctorListContract.View, hospitalId, null to sectionId)

        fragment.bindPresenter(presenter)

        val searchDoctorEdit = findViewById<AppCompatEditText>(R.id.search_doctor_toolbar_edit)

        searchDoctorEdit.setOnEditorActionListener(
                object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                        // Only the search action starts a query, yet returning true consumes every
                        // editor action.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            this@DoctorListActivity.hideKeyboard(findViewById<AppCompatEditText>(R.id.search_doctor_toolbar_edit))
                            presenter.keyWord = v.text.toString().trim()
                        }

                        return true
                    }

                })
        findViewById<AppCompatTextView>(R.id.search_toolbar_confirm).click {
            // Follows the same path as the keyboard search action, so "  heart " reaches the
            // presenter as "heart".
            val keyWord = findViewById<AppCompatEditText>(R.id.search_doctor_toolbar_edit).text
                    .toString().trim()
            this@DoctorListActivity.hideKeyboard(findViewById<AppCompatEditText>(R.id.search_doctor_toolbar_edit))

            presenter.keyWord = keyWord
        }
    }
}
