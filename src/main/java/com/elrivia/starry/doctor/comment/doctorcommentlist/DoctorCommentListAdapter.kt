/*
 * Shows a doctor's comments as RecyclerView rows. The held list may be null, which counts as zero
 * rows. updateData either replaces the list on refresh or appends a further page, and every change
 * redraws the whole list.
 */
package com.elrivia.starry.doctor.comment.doctorcommentlist

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrivia.starry.R
import com.elrivia.starry.common.data.Comment
import io.github.zenbetro.extension.compatHtml
import io.techery.properratingbar.ProperRatingBar

class DoctorCommentListAdapter(
        val activity: FragmentActivity,
        var comments: List<Comment>?
) : RecyclerView.Adapter<DoctorCommentListAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(activity)

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.item_doctor_comment_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // A null list binds nothing.
        val comment = comments?.get(position) ?: return
        holder?.mobileText?.text = comment.mobile
        holder?.dateText?.text = comment.createTime
        holder?.ratingBar?.rating = comment.grade
        holder?.contentText?.text = comment.comment.compatHtml()
        // The disease name is shown after a fixed label.
        holder?.diseaseText?.text = "就诊疾病：" + comment.diseaseName
    }

    override fun getItemCount(): Int = comments?.size ?: 0

    /**
     * With needRefresh the list is replaced, even by null. Otherwise a non-null page is appended,
     * and null data leaves everything unchanged.
     */
    fun updateData(data: List<Comment>?, needRefresh: Boolean) {
        if (needRefresh) {
            comments = data
            notifyDataSetChanged()
        } else if (data != null) {
            // Appending through the safe call keeps a null list null, so pages are only added once
            // a list exists.
            comments = comments?.plus(data)
            notifyDataSetChanged()
        }
    }

    /**
     * Each view is looked up once per row. A missing id or a different view type yields null,
     * which the bind step passes over.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val diseaseText = itemView.findViewById(R.id.doctor_comment_item_disease) as? TextView
        val ratingBar = itemView.findViewById(R.id.doctor_comment_item_rating) as? ProperRatingBar
        val contentText = itemView.findViewById(R.id.doctor_comment_item_content) as? TextView
        val dateText = itemView.findViewById(R.id.doctor_comment_item_date) as? TextView
        val mobileText = itemView.findViewById(R.id.doctor_comment_item_mobile) as? TextView
    }
}
