/*
 * Turns a nullable list of Event into rows that show the title, the begin–end time span and a
 * finished or unfinished status. Tapping a row opens EventDetailActivity with that event as an
 * extra. updateData either replaces the list or appends to it, and redraws every row in both
 * cases.
 */
package com.elrivia.starry.event.eventlist

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.elrivia.starry.R
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Event
import com.elrivia.starry.event.eventdetail.EventDetailActivity

import io.github.zenbetro.extension.click

class EventListAdapter(val activity: FragmentActivity, var events: List<Event>?) : RecyclerView.Adapter<EventListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_event_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // When events is null, getItemCount is 0, so this is not reached with a null list.
        val event = events?.get(position)
        event?.let {infoEvent->
            holder?.titleText?.text = infoEvent.title
            val eventTime = CommonHelper.formatDurationString(infoEvent.beginTime,infoEvent.endTime)

            holder?.registrationTime?.text = eventTime
            // Only the exact status "报名结束" gives the gray "已结束" label. Any other value, including
            // null, shows the blue "未结束" label.
            if (infoEvent.status == "报名结束") {
                holder?.statusText?.setTextColor(ContextCompat.getColor(activity, R.color.dr_gray_1))
                holder?.statusText?.text = "已结束"
            } else {
                holder?.statusText?.setTextColor(ContextCompat.getColor(activity, R.color.dr_blue))
                holder?.statusText?.text = "未结束"
            }
            // The listener is set again on every bind, so a recycled row opens the event it
            // currently shows.
            holder?.itemView?.click {
                val intent = Intent(activity, EventDetailActivity::class.java)
                intent.putExtra(Constant.EVENT_EXTRA,infoEvent)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * needRefresh true replaces the list, and null clears it. false appends instead: 20 existing
     * plus 20 new gives 40. A null data is ignored, and nothing is appended while events is null,
     * because events?.plus then yields null.
     */
    fun updateData(data: List<Event>?, needRefresh: Boolean) {
        if (needRefresh) {
            events = data
            notifyDataSetChanged()
        } else {
            data?.let {
                events = events?.plus(it)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return events?.size ?: 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * as? leaves a field null if the view is missing or is not a TextView, and the bind then
         * skips that field.
         */
        val titleText = itemView.findViewById<View>(R.id.event_title) as? TextView
        val registrationTime = itemView.findViewById<View>(R.id.event_registration_time) as? TextView
        val statusText = itemView.findViewById<View>(R.id.event_status) as? TextView
    }
}
