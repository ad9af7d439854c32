/*
 * Binds a nullable list of consults to recycler rows showing title, disease and creation time.
 * Tapping a row starts the detail screen with that consult as an extra. updateData either replaces
 * the whole list or appends a page, and redraws all rows in both cases. getItemCount treats a null
 * list as empty.
 */
package com.elrivia.starry.consult.consultlist

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Consult
import com.elrivia.starry.consult.consultdetail.ConsultDetailActivity
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.compatHtml

class ConsultListAdapter(val activity: FragmentActivity, var consults: List<Consult>?): RecyclerView.Adapter<ConsultListAdapter.ViewHolder>() {

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val createTimeText = itemView.findViewById<View>(R.id.consult_create_time) as? TextView
        val titleText = itemView.findViewById<View>(R.id.consult_title) as? TextView
        val diseaseText = itemView.findViewById<View>(R.id.consult_disease) as? TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_consult_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // A null list or null element leaves the recycled row showing its previous content.
        consults?.get(position)?.let { consult ->
            val title = if (consult.shortTitle.isEmpty()) consult.title else consult.shortTitle
            holder?.titleText?.text = title.compatHtml()
            holder?.diseaseText?.text = consult.diseaseName.compatHtml()
            holder?.createTimeText?.text = consult.createTime

            // The listener is reattached on every bind, so a recycled row opens the consult it
            // currently shows.
            holder?.itemView?.click {
                val intent = Intent(activity, ConsultDetailActivity::class.java)
                intent.putExtra(Constant.CONSULT_EXTRA, consult)
                activity.startActivity(intent)
            }
        }
    }

    fun updateData(data: List<Consult>?, needRefresh: Boolean) {
        // A refresh replaces the list even with null, which empties the list because getItemCount
        // then returns 0.
        if (needRefresh) {
            this.consults = data
            notifyDataSetChanged()
        } else {
            // A null page is ignored without a redraw.
            if (data != null) {
                // Appending to a null list stays null, so pages only accumulate once an initial
                // list exists. plus builds a new list rather than changing the old one.
                this.consults = this.consults?.plus(data)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return consults?.size ?: 0
    }
}
