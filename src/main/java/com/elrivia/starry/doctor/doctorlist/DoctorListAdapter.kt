/*
 * Turns a nullable list of Doctor records into RecyclerView rows. Each bound row loads the
 * doctor's cover as a circular bitmap, with a placeholder while loading and on error. It fills in
 * name, post, hospital with section, and speciality, and a tap opens DoctorDetailActivity with
 * that doctor as an extra. updateData either swaps in a new list or appends a page, and redraws
 * all rows in both cases.
 */
package com.elrivia.starry.doctor.doctorlist

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Doctor
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.elrivia.starry.doctor.doctordetail.DoctorDetailActivity
import io.github.zenbetro.extension.click

class DoctorListAdapter(val activity: FragmentActivity,
                        var doctors: List<Doctor>?) : RecyclerView.Adapter<DoctorListAdapter.ViewHolder>() {
    private val inflater = LayoutInflater.from(activity)

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return doctors?.size ?: 0
    }

    /**
     * Views are looked up once per holder; a missing or wrongly typed view becomes null, and its
     * setter is skipped on bind.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val coverImage: ImageView? = itemView?.findViewById<View>(R.id.doctor_item_cover) as? ImageView
        val nameText: TextView? = itemView?.findViewById<View>(R.id.doctor_item_name) as? TextView
        val levelText: TextView? = itemView?.findViewById<View>(R.id.doctor_item_level) as? TextView
        val hospitalText: TextView? = itemView?.findViewById<View>(R.id.doctor_item_hospital) as? TextView
        val specialityText: TextView? = itemView?.findViewById<View>(R.id.doctor_item_speciality) as? TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.item_doctor_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val doctor = doctors?.get(position)
        doctor?.let { _doctor ->
            ImageLoader.loadImage(_doctor.coverPic,
                    holder?.coverImage, GlideImageConfig.Builder()
                    .isCircle(true)
                    .placeholder(R.mipmap.ic_doctor_placeholder)
                    .errorPic(R.mipmap.ic_doctor_placeholder)
                    .type(GlideImageConfig.DrawType.BITMAP).build())
            holder?.run {
                nameText?.text = _doctor.name
                levelText?.text = _doctor.technicalPost
                // Hospital and section are joined by one space, e.g. "City" and "Cardiology" give
                // "City Cardiology".
                hospitalText?.text = "${_doctor.hospital} ${_doctor.section}"
                specialityText?.text = _doctor.speciality
                // The tap handler is set on every bind and captures the doctor of that bind.
                itemView?.click {
                    Intent(activity, DoctorDetailActivity::class.java).apply {
                        putExtra(Constant.DOCTOR_EXTRA, _doctor)
                    }.also { activity.startActivity(it) }
                }
            }
        }
    }

    /**
     * With needRefresh the given list replaces the old one, even when it is null. Otherwise a
     * non-null page is appended as a new list, e.g. 10 shown plus 10 fetched gives 20, while a
     * null current list stays null.
     */
    fun updateData(data: List<Doctor>?, needRefresh: Boolean) {
        if (needRefresh) {
            doctors = data
            notifyDataSetChanged()
        } else if (data != null) {
            doctors = doctors?.plus(data)
            notifyDataSetChanged()
        }
    }

}
