/*
 * Shows a two-level picker for doctor sections: a left list of section groups and a right list of
 * the sub-sections in the checked group. The first show fills the group list, either from the
 * repository or by grouping the sections passed in. Picking the group header reports no filter,
 * and picking a sub-section row reports the group id, the sub-section id and a display name. Both
 * choices go to confirmCallback and then close the dialog, so the callback has to be set before
 * the user clicks.
 */
package com.elrivia.starry.doctor.doctorlist.doctorfilter

import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import com.elrivia.starry.R
import com.elrivia.starry.common.data.DoctorSection
import com.elrivia.starry.common.data.Section
import com.elrivia.starry.common.data.SubSection
import com.elrivia.starry.common.data.source.local.DoctorSectionRepository
import com.elrivia.starry.widget.FilterPrimaryAdapter
import com.elrivia.starry.widget.FilterSecondaryAdapter
import com.elrivia.starry.widget.PrimaryLevelView
import com.elrivia.starry.widget.SecondaryLevelView

class DoctorSectionFilterDialog : AppCompatDialog {

  constructor(context: Context?, theme: Int) : super(context, theme)

  private val primaryHeaderText = "全部科室"

  private val secondaryHeaderText = "不限"

  private val titleText = "选择科室"

  private val inflater: LayoutInflater = LayoutInflater.from(context)

  private val primaryAdapter = FilterPrimaryAdapter<DoctorSection>(context, null)

  private var sections: List<Section>? = null

  /**
   * This block runs before any secondary constructor body, so sections is still null here and is
   * only read later, in show.
   */
  init {
    setCanceledOnTouchOutside(true)
    setContentView(R.layout.layout_doctor_section_filter)
    findViewById<Toolbar>(R.id.section_filter_title).let {
      it.title = titleText
      it.setNavigationOnClickListener { dismiss() }
    }
    primaryAdapter.bindView { view, it ->
      if (it != null && view != null) {
        view.setText(it.name)
      }
    }
    findViewById<ListView>(R.id.primary_list).adapter = primaryAdapter

    //在 header 中设置一级分组的header，代表全部科室
    val primaryHeader = inflater.inflate(R.layout.layout_primary_item,
        findViewById(R.id.primary_list), false) as PrimaryLevelView
    primaryHeader.setText(primaryHeaderText)
    findViewById<ListView>(R.id.primary_list)
        .addHeaderView(primaryHeader, null, true)
    // The header sits at position 0, so checking it makes "all sections" the starting choice.
    findViewById<ListView>(R.id.primary_list).setItemChecked(0, true)

    val secondaryAdapter = FilterSecondaryAdapter<SubSection>(context, null,
        R.layout.item_checkable_secondary)
    secondaryAdapter.bindView { view, item ->
      if (item != null) (view as SecondaryLevelView).setText(item.name)
    }
    findViewById<ListView>(R.id.secondary_list).adapter = secondaryAdapter

    val secondaryHeader = inflater.inflate(R.layout.item_checkable_secondary,
        findViewById(R.id.primary_list), false) as SecondaryLevelView
    secondaryHeader.setText(secondaryHeaderText)
    secondaryHeader.visibility = View.INVISIBLE  //header占位，但是不可见

    findViewById<ListView>(R.id.secondary_list)
        .addHeaderView(secondaryHeader, null, true)
    findViewById<ListView>(R.id.primary_list).setOnItemClickListener { _, _, position, _ ->
      //点击一级分组后，清除二级分组的选择状态
      findViewById<ListView>(R.id.secondary_list).setItemChecked(
          findViewById<ListView>(R.id.secondary_list).checkedItemPosition, false)
      // List positions count the header, so adapter index = position - 1; position 3 maps to group
      // item 2.
      if (position > 0) {
          primaryAdapter.getItem(position - 1)?.sections?.let {
            secondaryAdapter.updateData(it)
          }
          secondaryHeader.visibility = View.VISIBLE
      } else { //选择了“全部科室”，即点击的是header
        secondaryAdapter.updateData(null)
        secondaryHeader.visibility = View.INVISIBLE
        // A (null, null) pair with a null name means no section filter.
        confirmCallback?.invoke(Pair(null, null), null)
        dismiss()
      }
    }
    findViewById<ListView>(R.id.secondary_list).setOnItemClickListener { _, _, position, _ ->
      confirmCallback?.also {
        // The checked group row, less one for the header, gives the primary id and the default
        // name.
        val doctorSection = primaryAdapter.getItem(
            findViewById<ListView>(R.id.primary_list).checkedItemPosition - 1)
        var sectionName: String? = doctorSection?.name
        val primary = doctorSection?.id

        var secondary: Int? = null
        // Position 0 is the visible "不限" header: the secondary id stays null and the name stays
        // the group's name.
        if (position > 0) {
          val subSection = secondaryAdapter.getItem(position - 1)
          secondary = subSection?.id
          sectionName = subSection?.name
        }
        it.invoke(Pair(primary, secondary), sectionName)
      }
      dismiss()
    }
  }

  constructor(context: Context) : this(context, R.style.DoctorFilterDialogStyle)

  /**
   * The list is kept until show, which builds the groups from it instead of reading the
   * repository.
   */
  constructor(context: Context, sections: ArrayList<Section>?) : this(context) {
    this.sections = sections
  }

  override fun show() {
    super.show()
    // Fills only once; later calls to show reuse the loaded groups.
    if (primaryAdapter.isEmpty) {
      if (sections == null) {
        DoctorSectionRepository(context)
            .parseModelList()?.let {
          primaryAdapter.updateData(it)
        }
      } else {
        // Sorting by id first sets both group order and each group's name. For example, ids 3
        // (group 1), 4 (group 2) and 5 (group 1) give group 1 with sub-sections 3 and 5, then
        // group 2 with 4.
        sections!!.sortedBy { it.id }
            .groupBy { it.groupId }
            .map { entry ->
              DoctorSection(entry.key,
                  entry.value.first().groupName,
                  entry.value.map { SubSection(it.id, it.name) })
            }
            .also { primaryAdapter.updateData(it) }
      }
    }
  }

  /**
   * Receives (group id, sub-section id) and the name to display; both ids are null for "all
   * sections".
   */
  var confirmCallback: ((Pair<Int?, Int?>, String?) -> Unit)? = null

}
