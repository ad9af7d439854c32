/*
 * Shows a hospital's clinic rules in two swipeable tabs, each a ClinicRuleFragment with its own
 * ClinicRulePresenter. The hospital id comes from the launching intent. onCreate inflates the
 * layout, hands the fragments and tab titles to a ContentAdapter on the pager, and links the tabs
 * to it.
 */
package com.elrivia.starry.doctor.clinicrule

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.main.ContentAdapter
import kotlinx.android.synthetic.main.activity_clinic_rule.*

class ClinicRuleActivity : BaseActivity() {

    private val hospitalId: Int by lazy {
        // Falls back to 0 when the intent carries no hospital id.
        intent.getIntExtra(Constant.HOSPITAL_ID_EXTRA, 0)
    }

    private val titleList by lazy {
        resources.getStringArray(R.array.clinic_rule_tab_title)
    }
    private val fragments by lazy {
        // Both presenters share the hospital id and differ only in guide id (1 and 6). Each binds
        // itself to its fragment when created. After recreation the pager gets back the fragments
        // the FragmentManager restored (first tab first), so those are the ones that need them.
        val restored = supportFragmentManager.fragments.filterIsInstance<ClinicRuleFragment>()
        listOf((restored.getOrNull(0) ?: ClinicRuleFragment()).also { fragment ->
            ClinicRulePresenter(fragment, hospitalId, 1).apply {
                fragment.bindPresenter(this)
            }
        }, (restored.getOrNull(1) ?: ClinicRuleFragment()).also { fragment ->
            ClinicRulePresenter(fragment, hospitalId, 6).apply {
                fragment.bindPresenter(this)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clinic_rule)
        setupView()
    }

    private fun setupView() {
        val adapter = ContentAdapter(supportFragmentManager, fragments, titleList)
        rule_viewpager.adapter = adapter
        rule_tabs.run {
            // The same color is used for normal and selected tabs.
            setTabTextColors(ContextCompat.getColor(this@ClinicRuleActivity, R.color.dr_black),
                    ContextCompat.getColor(this@ClinicRuleActivity, R.color.dr_black))
            setupWithViewPager(rule_viewpager)
        }
    }
}
