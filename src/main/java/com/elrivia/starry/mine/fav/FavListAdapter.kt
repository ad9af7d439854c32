/*
 * Binds favourite doctors into the doctor list row layout and its ViewHolder. Each row loads a
 * circular cover image and its text fields, opens the doctor detail screen on tap, and hands long
 * presses to a callback the fragment registers. The nullable list is replaced or appended to by
 * updateData and shrunk by removeItem, and each change is followed by a RecyclerView notification.
 */
package com.elrivia.starry.mine.fav

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Fav
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.elrivia.starry.doctor.doctordetail.DoctorDetailActivity
import com.elrivia.starry.doctor.doctorlist.DoctorListAdapter
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.longClick

class FavListAdapter(
    val activity: FragmentActivity,
    favs: MutableList<Fav>?
) : RecyclerView.Adapter<DoctorListAdapter.ViewHolder>() {

    /**
     * A null list counts as zero items. A refresh replaces it with a copy of the incoming data.
     */
    var favs: MutableList<Fav>? = favs
    private val inflater = LayoutInflater.from(activity)
    private var onItemLongClickCallback: ((Fav, Int) -> Boolean)? = null

    override fun getItemCount() = favs?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DoctorListAdapter.ViewHolder {
        val view = inflater.inflate(R.layout.item_doctor_list, parent, false)
        return DoctorListAdapter.ViewHolder(view)
    }

    /**
     * A null list or null entry leaves the recycled row with whatever it showed before.
     */
    override fun onBindViewHolder(holder: DoctorListAdapter.ViewHolder?, position: Int) {
        val fav = favs?.get(position)
        if (fav != null) {
            ImageLoader.loadImage(
                    fav.coverPic,
                    holder?.coverImage,
                    GlideImageConfig.Builder()
                            .isCircle(true)
                            .placeholder(R.mipmap.ic_doctor_placeholder)
                            .errorPic(R.mipmap.ic_doctor_placeholder)
                            .type(GlideImageConfig.DrawType.BITMAP)
                            .build())
            holder?.nameText?.text = fav.name
            holder?.levelText?.text = fav.technicalPost
            holder?.hospitalText?.text = fav.hospital
            holder?.specialityText?.text = fav.speciality
            // The tap passes only doctorId, and the detail screen loads the rest.
            holder?.itemView?.apply { click {
                val intent = Intent(activity, DoctorDetailActivity::class.java).apply {
                    putExtra(Constant.DOCTOR_ID_EXTRA, fav.doctorId)
                }
                activity.startActivity(intent)
            } }
            holder?.itemView?.apply {
                // Returns the callback's result, or false when no callback is set, so an unhandled
                // long press is not consumed.
                longClick { onItemLongClickCallback?.invoke(fav, holder?.adapterPosition ?: position) ?: false }
            }
        }
    }

    /**
     * With needRefresh the list becomes a copy of data, and null data empties the adapter.
     * Otherwise the data is appended: 20 rows plus a 20-row page gives 40. A null data page
     * changes nothing.
     */
    fun updateData(data: MutableList<Fav>?, needRefresh: Boolean) {
        if (needRefresh) {
            favs = data?.toMutableList()
            notifyDataSetChanged()
        } else {
            data?.let {
                favs?.addAll(it)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * notifyItemRemoved lets the rows after the removed one slide up without rebinding the whole
     * list.
     */
    fun removeItem(position: Int) {
        favs?.apply {
            removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Only one callback is kept, and a later call replaces it.
     */
    fun onItemLongClick(callback: (Fav, Int) -> Boolean) {
        this.onItemLongClickCallback = callback
    }
}
