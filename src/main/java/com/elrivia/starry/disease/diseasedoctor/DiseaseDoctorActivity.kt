/*
 * Shows doctors filtered by one disease. It reuses the DoctorListFragment already in the content
 * container or adds one, then binds it to a DiseaseDoctorPresenter built with the disease id from
 * the launching intent.
 */
package com.elrivia.starry.disease.diseasedoctor

import android.os.Bundle

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.doctor.doctorlist.DoctorListContract
import com.elrivia.starry.doctor.doctorlist.DoctorListFragment

import io.github.zenbetro.extension.addFragment

/**
 * 按照疾病筛医生的页面
 *
 * 疾病id 通过 [Constant.DISEASE_ID_EXTRA] 传入
 */
class DiseaseDoctorActivity : BaseActivity() {

    /**
     * Read lazily on first access. Falls back to 0 when the intent carries no such extra.
     */
    private val diseaseId by lazy { intent.getIntExtra(Constant.DISEASE_ID_EXTRA, 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disease_doctor)

        setupView()
    }

    private fun setupView() {
        // A fragment the manager restored after recreation is reused, so a second copy is never
        // stacked into the container.
        val doctorListView = (supportFragmentManager.findFragmentById(R.id.disease_doctor_content) ?: DoctorListFragment().also {
            addFragment(R.id.disease_doctor_content, it)
        }) as DoctorListContract.View
        DiseaseDoctorPresenter(doctorListView, diseaseId).let { presenter -> doctorListView.bindPresenter(presenter) }
    }
}
