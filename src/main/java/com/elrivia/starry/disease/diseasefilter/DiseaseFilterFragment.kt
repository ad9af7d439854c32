/*
 * Builds a two-column disease filter. The left list shows primary entries from
 * DiseasePositionRepository sorted by id, and the right list shows the selected entry's positions.
 * The first row starts checked and its positions fill the right list. Tapping a left row swaps the
 * right adapter's data, and tapping a right row opens DiseaseListActivity with that item's id. Any
 * exception during setup is only printed, which can leave the lists partly set up.
 */
package com.elrivia.starry.disease.diseasefilter

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.source.local.DiseasePositionRepository
import com.elrivia.starry.disease.diseaselist.DiseaseListActivity
import com.elrivia.starry.widget.FilterPrimaryAdapter
import com.elrivia.starry.widget.FilterSecondaryAdapter

/**
 * 二级过滤搜索页面
 */
class DiseaseFilterFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_double_filter, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // Sorting by id fixes the order, so adapter rows and click positions index the same
            // entries of primaryList.
            val primaryList = DiseasePositionRepository(activity!!).parseModelList()
                    ?.sortedBy { it.id }

            val adapterPrimary = FilterPrimaryAdapter(activity!!, primaryList)
            adapterPrimary.bindView { view, item ->
                if (item == null || view == null) return@bindView
                view.setText(item.name)
            }
            view!!.findViewById<ListView>(R.id.primary_list).adapter = adapterPrimary
            // Checking the first row matches the right list, which starts with the positions of
            // primaryList[0].
            view.findViewById<ListView>(R.id.primary_list).setItemChecked(0, true)

            // With a null or empty primary list, the right list gets no adapter and no row reacts
            // to taps.
            if (primaryList != null && primaryList.count() > 0) {
                val secondaryList = primaryList[0].positions
                val adapterSecondary = FilterSecondaryAdapter(activity!!, secondaryList, R.layout.layout_secondary_item)
                adapterSecondary.bindView { view, item ->
                    if (item == null) return@bindView
                    (view as TextView).text = item.name
                }
                view.findViewById<ListView>(R.id.secondary_list).adapter = adapterSecondary

                view.findViewById<ListView>(R.id.primary_list).setOnItemClickListener { _, _, position, _ ->
                    val item = primaryList[position].positions ?: return@setOnItemClickListener
                    adapterSecondary.updateData(item)
                }
                view.findViewById<ListView>(R.id.secondary_list).setOnItemClickListener { _, _, position, _ ->
                    val item = adapterSecondary.getItem(position)
                    // A null item or id starts nothing.
                    val positionId: Int? = item?.id
                    positionId?.also {
                        val intent = Intent(activity, DiseaseListActivity::class.java)
                        intent.putExtra(Constant.DISEASE_POSITION_ID_EXTRA, it)
                        startActivity(intent)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
