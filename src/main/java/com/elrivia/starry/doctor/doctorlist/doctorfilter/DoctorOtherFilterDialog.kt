/*
 * Shows a bottom-sheet dialog where the user picks a clinic date and a clinic type from two tag
 * lists and confirms the choice. On show it loads both lists from local repositories and builds
 * each adapter once, sorted by id, with a reset button for each. Confirm saves both adapters'
 * state and passes the selected ids and a joined label to confirmCallback. Other dismissals
 * restore the saved state, so unconfirmed picks are dropped. dismiss relies on show having created
 * the adapters.
 */
package com.elrivia.starry.doctor.doctorlist.doctorfilter

import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.View

import com.elrivia.starry.R
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.data.ClinicType
import com.elrivia.starry.common.data.DrClinicDate
import com.elrivia.starry.common.data.source.local.ClinicDateRepository
import com.elrivia.starry.common.data.source.local.ClinicTypeRepository

import io.github.zenbetro.extension.click
import kotlinx.android.synthetic.main.layout_doctor_other_filter.*

/**
 * 门诊日期与门诊类型筛选弹窗
 */
class DoctorOtherFilterDialog(context: Context): BottomSheetDialog(context) {

    /**
     * 点击确认回调
     */
    var confirmCallback: ((Pair<Int?, Int?>, String) -> Unit)? = null

    /**
     * 门诊日期适配器
     */
    private lateinit var dateAdapter: ClinicOtherTagAdapter<DrClinicDate>
    /**
     * 门诊类型适配器
     */
    private lateinit var typeAdapter: ClinicOtherTagAdapter<ClinicType>

    init {
        setContentView(R.layout.layout_doctor_other_filter)
        val view = window.findViewById<View>(R.id.design_bottom_sheet)
        // The bottom sheet's collapsed height is in pixels.
        BottomSheetBehavior.from(view).peekHeight = 1600
    }

    override fun show() {
        super.show()
        CommonHelper.sContext?.let {
            // `!!` throws if a repository returns null.
            val dateList = ClinicDateRepository(it).parseModelList()!!
            val typeList = ClinicTypeRepository(it).parseModelList()!!

            // The adapter is built only on the first show, so later shows keep the existing
            // selection state.
            if (doctor_clinic_time_filter_taglayout.adapter == null) {
                val sortedDate = dateList.sortedBy {
                    it.id
                }
                dateAdapter = ClinicOtherTagAdapter(sortedDate, {d, tv -> tv.text = d.name})
                doctor_clinic_time_filter_taglayout.adapter = dateAdapter
                doctor_clinic_time_filter_reset.click {
                    dateAdapter.resetState()
                }
            }

            if (doctor_clinic_type_filter_taglayout.adapter == null) {
                val sortType = typeList.sortedBy {
                    it.id
                }
                typeAdapter = ClinicOtherTagAdapter(sortType, {t, tv -> tv.text = t.clinicType})
                doctor_clinic_type_filter_taglayout.adapter = typeAdapter
                doctor_clinic_type_filter_reset.click {
                    typeAdapter.resetState()
                }
            }

        }

        doctor_other_filter_btn.click {
            dateAdapter.saveState()
            typeAdapter.saveState()
            val date = dateAdapter.getCurrentItem()
            val type = typeAdapter.getCurrentItem()
            // The names are joined with no separator, for example date "A" and type "B" give "AB",
            // and a missing type gives "A".
            val conditionStr = "${date?.name ?: ""}${type?.clinicType ?: ""}"
            confirmCallback?.invoke(Pair(date?.id, type?.id), conditionStr)
            // Calls the base dismiss directly, skipping the restoreState calls in the override.
            super.dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        dateAdapter.restoreState()
        typeAdapter.restoreState()
    }
}
