/*
 * Shows diseases as single text rows, and tapping a row opens DiseaseDetailActivity with that
 * disease's id. The fragment feeds it through updateData, which either replaces the list on
 * refresh or appends a further page.
 */
package com.elrivia.starry.disease.diseaselist

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Disease
import com.elrivia.starry.disease.diseasedetail.DiseaseDetailActivity
import io.github.zenbetro.extension.click

class DiseaseListAdapter(val activity: FragmentActivity,
                         var diseases: List<Disease>?)
    : RecyclerView.Adapter<DiseaseListAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(activity)

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.item_disease_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // A null list or null entry leaves the row unchanged, with whatever text and click
        // listener it kept from an earlier bind.
        val disease = diseases?.get(position)
        disease?.let {
            holder?.titleText?.text = disease.name
            // The listener is reset on every bind so it captures the disease now at this position,
            // not the one a recycled row showed before.
            holder?.itemView?.click {
                val intent = Intent(activity, DiseaseDetailActivity::class.java)
                intent.putExtra(Constant.DISEASE_ID_EXTRA, disease.id)
                activity.startActivity(intent)
            }
        }
    }

    override fun getItemCount() = diseases?.size ?:0

    fun updateData(data: List<Disease>?, needRefresh: Boolean) {
        if (needRefresh) {
            diseases = data
            notifyDataSetChanged()
        } else if (data != null) {
            // Appending builds a new list from old plus new; if no list has been set yet, the
            // result stays null and the page is dropped.
            diseases = diseases?.plus(data)
            notifyDataSetChanged()
        }
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null when the row layout's root is not a TextView, in which case binding sets no text.
         */
        val titleText = itemView as? TextView
    }
}
