/*
 * Shows a hospital list under an all-hospitals header and loads it lazily: the first show with an
 * empty adapter fetches hospitals into the adapter. Tapping a row passes that row's id and name to
 * confirmCallback and then dismisses the dialog. The header row reports null for both values.
 */
package com.elrivia.starry.doctor.doctorlist.doctorfilter

import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import com.elrivia.starry.R
import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.Hospital
import com.elrivia.starry.common.data.source.remote.HospitalApi
import com.elrivia.starry.widget.FilterSecondaryAdapter
import com.elrivia.starry.widget.SecondaryLevelView

/**
 * Doctor hospital filter dialog
 */
class DoctorHospitalFilterDialog : AppCompatDialog {

  private val titleText = "选择医院"
  private val headerText = "全部医院"

  private val inflater = LayoutInflater.from(context)

  private val adapter = FilterSecondaryAdapter<Hospital>(
      context, null, R.layout.item_checkable_secondary)

  var confirmCallback: ((hospitalId: Int?, hospitalName: String?) -> Unit)? = null

  constructor(context: Context) : this(context, R.style.DoctorFilterDialogStyle)

  constructor(context: Context?, theme: Int) : super(context, theme) {
    setCanceledOnTouchOutside(true)
    setContentView(R.layout.layout_doctor_hospital_filter)

    (findViewById<View>(R.id.hospital_filter_title) as Toolbar).apply {
      title = titleText
      setNavigationOnClickListener { dismiss() }
    }
    adapter.bindView { v, t -> (v as SecondaryLevelView).text = t?.name }
    val headerView = inflater.inflate(R.layout.item_checkable_secondary,
        findViewById<ListView>(R.id.hospital_filter_list), false) as SecondaryLevelView

    headerView.text = headerText
    findViewById<ListView>(R.id.hospital_filter_list).apply {
      // The header is selectable, so it takes list position 0 and every hospital sits one position
      // after its adapter index.
      addHeaderView(headerView, null, true)
      setAdapter(this@DoctorHospitalFilterDialog.adapter)
      setItemChecked(0, true)
      setOnItemClickListener { parent, view, position, id ->
        confirmCallback?.let {
          var hospitalId: Int? = null
          var hospitalName: String? = null
          // position 0 is the "all hospitals" header
          if (position > 0) {
            // For example, list position 3 maps to adapter item 2.
            val hospital = this@DoctorHospitalFilterDialog.adapter.getItem(position - 1)
            hospitalId = hospital?.id
            // Uses the short name unless it is null or empty, and falls back to the full name.
            hospitalName = if (hospital?.shortName.isNullOrEmpty()) hospital?.name else hospital?.shortName
          }
          it(hospitalId, hospitalName)
        }
        Log.e("POSITION->", "$position")
        // Dismisses after any click, even when no confirmCallback is set.
        dismiss()
      }
    }
  }



  private fun fetchHospitalData(needRefresh: Boolean, page: Int = 1) {

    HospitalApi
        .instance.fetchHospitalList(
            page, 200)
        .compose(SchedulerHelper.switchToMain())
        .subscribe({
          it.data?.let {
            // needRefresh is passed through to the adapter; the only caller passes true with page
            // 1.
            adapter.updateData(it, needRefresh)
          }
        }, RetrofitErrorHandler {

        })

  }

  override fun show() {
    super.show()

    // Fetches only while the adapter is empty. A dialog that loaded once reuses its list, and one
    // whose load failed or returned no data tries again on the next show.
    if (adapter.isEmpty) fetchHospitalData(true)
  }
}
