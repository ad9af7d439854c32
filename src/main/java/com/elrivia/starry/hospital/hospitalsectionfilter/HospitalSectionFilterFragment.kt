/*
 * Shows a two-column filter over a hospital's sections: the left list holds section groups and the
 * right list holds the chosen group's sub-sections. Tapping a group swaps the right list's data,
 * and tapping a sub-section opens DoctorListActivity with the hospital id and that section id.
 * Both values arrive through the arguments bundle set by the hosting activity.
 */
package com.elrivia.starry.hospital.hospitalsectionfilter

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.DoctorSection
import com.elrivia.starry.common.data.Section
import com.elrivia.starry.common.data.SubSection
import com.elrivia.starry.doctor.doctorlist.DoctorListActivity
import com.elrivia.starry.widget.FilterPrimaryAdapter
import com.elrivia.starry.widget.FilterSecondaryAdapter
import kotlinx.android.synthetic.main.fragment_double_filter.view.*

class HospitalSectionFilterFragment : Fragment() {

    val sectionList: List<Section> by lazy {
        // The arguments must carry the section list, because the property type does not allow
        // null.
        arguments.getParcelableArrayList<Section>(Constant.HOSPITAL_SECTION_EXTRA)
    }

    val hospitalId by lazy {
        arguments.getInt(Constant.HOSPITAL_ID_EXTRA)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        return inflater?.inflate(R.layout.fragment_double_filter, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Group the sections by their group, each group becoming a primary entry with its sub-sections
        val sectionGroup = sectionList.sortedBy { it.id }.groupBy { it.groupId }
        // Sorting by id first keeps each group's sub-sections in id order, and groups follow the
        // order of their first member. For example, ids 3(g2), 1(g5), 2(g2) give g5 and then g2.
        // Each group takes its name from its first section.
        val list = sectionGroup.map { (key, value) ->
            DoctorSection(key, value.first().groupName, value.map {
                SubSection(it.id, it.name)
            })
        }

        val primaryAdapter = FilterPrimaryAdapter(activity, list)
        primaryAdapter.bindView { v, data ->
            data?.let { v?.setText(it.name) }
        }

        getView().primary_list.adapter = primaryAdapter
        // The first group starts checked with its sub-sections shown, so at least one section is
        // required or list[0] throws.
        getView().primary_list.setItemChecked(0, true)
        val firstGroup = list[0]
        val sections = firstGroup.sections

        val secondaryAdapter = FilterSecondaryAdapter(activity, sections, R.layout.layout_secondary_item)
        secondaryAdapter.bindView { v, data ->
            data?.let { (v as TextView).text = it.name }
        }
        getView().secondary_list.adapter = secondaryAdapter

        getView().primary_list.setOnItemClickListener { _, _, position, _ ->
            val subSections = list[position].sections
            // The tapped position indexes the same grouped list the primary adapter shows.
            secondaryAdapter.updateData(subSections)
        }

        getView().secondary_list.setOnItemClickListener { _, _, position, _ ->
            val id = secondaryAdapter.getItem(position)?.id
            // Rows that yield no SubSection start nothing.
            if (id != null) {
                val intent = Intent(activity, DoctorListActivity::class.java)
                intent.putExtra(Constant.HOSPITAL_ID_EXTRA, hospitalId)
                intent.putExtra(Constant.SECTION_ID_EXTRA, id)
                startActivity(intent)
            }
        }
    }
}
