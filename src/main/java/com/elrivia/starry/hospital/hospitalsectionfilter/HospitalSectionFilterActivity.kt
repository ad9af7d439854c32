/*
 * Hosts the section filter screen. It reads the hospital id, title and section list from its
 * launching intent, sets the title, and passes the id and sections to a
 * HospitalSectionFilterFragment through an arguments bundle.
 */
package com.elrivia.starry.hospital.hospitalsectionfilter

import android.os.Bundle
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Section
import io.github.zenbetro.extension.addFragment

class HospitalSectionFilterActivity : BaseActivity() {

    private val hospitalId by lazy {
        // Defaults to 0 when the extra is missing.
        intent.getIntExtra(Constant.HOSPITAL_ID_EXTRA, 0)
    }

    private val title by lazy {
        intent.getStringExtra(Constant.INTRO_LABEL_EXTRA)
    }

    private val sectionList by lazy {
        intent.getParcelableArrayListExtra<Section>(Constant.HOSPITAL_SECTION_EXTRA)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hospital_section_filter)
        setTitle(title)

        val fragment = supportFragmentManager.findFragmentById(R.id.hospital_section_filter_content)
        // After a configuration change the fragment manager restores the existing fragment, so a
        // new one is added only on first creation.
        if (fragment == null) {
            val newFragment = HospitalSectionFilterFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList(Constant.HOSPITAL_SECTION_EXTRA, sectionList)
            bundle.putInt(Constant.HOSPITAL_ID_EXTRA, hospitalId)
            newFragment.arguments = bundle
            addFragment(R.id.hospital_section_filter_content, newFragment)
        }
    }
}
