/*
 * Binds a list of hospitals into a RecyclerView, with an optional header row at position 0 whose
 * clicks go to a callback set through onHeaderClicked. getItemViewType, getItemCount and
 * onBindViewHolder all apply the same one-row offset when hasHeader is true. Each data row loads
 * its cover picture, fills name, address and feature tags, and opens HospitalDetailActivity on
 * click. updateData either replaces the list or appends a page, then redraws every row.
 */
package com.elrivia.starry.main.book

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
import com.elrivia.starry.common.data.Hospital
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.elrivia.starry.common.widget.taglayout.TagLayout
import com.elrivia.starry.hospital.hospitaldetail.HospitalDetailActivity
import com.elrivia.starry.widget.StringTagAdapter

import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.subListSafety

class HospitalListAdapter(val activity: FragmentActivity, var hospitals: List<Hospital>?, val hasHeader: Boolean = false)
    : RecyclerView.Adapter<HospitalListAdapter.ViewHolder>() {
    private val inflater = LayoutInflater.from(activity)
    private var ACCURATE_TYPE = 0
    private val NORMAL_TYPE = 1

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): HospitalListAdapter.ViewHolder {
        val view = when (viewType) {
            // The listener reads onHeaderClickedCallback at click time, so a callback registered
            // after the header exists still fires; with none set the click does nothing.
            ACCURATE_TYPE -> inflater.inflate(R.layout.layout_hospital_list_header, parent, false).apply {
                click {
                    onHeaderClickedCallback?.invoke()
                }
            }
            NORMAL_TYPE -> inflater.inflate(R.layout.item_hospital_list, parent, false)
            else -> null
        }
        return HospitalListAdapter.ViewHolder(view)
    }

    override fun onBindViewHolder(holder: HospitalListAdapter.ViewHolder?, position: Int) {
        // The header row carries no data and stays as inflated. With a header, position 3 binds
        // hospitals[2].
        if (!hasHeader || position != 0) {
            val realPosition = if (hasHeader) position - 1 else position
            hospitals?.get(realPosition)?.let { hospital ->
                ImageLoader.loadImage(activity,
                        hospital.picture,
                        holder?.coverImage,
                        GlideImageConfig.Builder()
                                .placeholder(R.mipmap.ic_hospital_placeholder)
                                .errorPic(R.mipmap.ic_hospital_placeholder)
                                .build())
                holder?.nameText?.text = hospital.name
                holder?.addressText?.text = hospital.address
                //医院特点
                hospital.feature?.let {
                    // The feature string is split on commas, passed through subListSafety(3), then
                    // empty pieces are dropped; splitting "a,,b" gives "a", "" and "b", and the
                    // filter removes the "".
                    it.split(",").subListSafety(3).filter { it != "" }
                }.orEmpty().let {
                    // A null feature gives no tags, so a recycled holder drops the previous row's.
                    holder?.tagLayout?.adapter = StringTagAdapter(it, 10f)
                }
                //注册点击事件
                holder?.itemView?.click {
                    val intent = Intent(activity, HospitalDetailActivity::class.java)
                    intent.putExtra(Constant.HOSPITAL_ID_EXTRA, hospital.id)
                    intent.putExtra(Constant.INTRO_LABEL_EXTRA, hospital.name)
                    intent.putExtra(Constant.HOSPITAL_LEVEL_EXTRA, hospital.level)
                    intent.putExtra(Constant.HOSPITAL_FEATURE_EXTRA, hospital.feature)
                    activity.startActivity(intent)
                }
            }
        }
    }


    override fun getItemViewType(position: Int): Int = if (hasHeader && position == 0) ACCURATE_TYPE else NORMAL_TYPE

    /**
     * A null list gives zero rows even with a header; five hospitals with a header give six.
     */
    override fun getItemCount() = hospitals?.size?.let { if (hasHeader) it + 1 else it } ?: 0

    /**
     * needRefresh replaces the list, even with null; otherwise non-null data is appended through
     * plus, which builds a new list and only grows one already held.
     */
    fun updateData(data: List<Hospital>?, needRefresh: Boolean) {
        if (needRefresh) {
            hospitals = data
            notifyDataSetChanged()
        } else {
            data?.let {
                hospitals = hospitals?.plus(it)
                notifyDataSetChanged()
            }
        }
    }

    private var onHeaderClickedCallback: (() -> (Unit))? = null
    fun onHeaderClicked(callback: () -> (Unit)) {
        onHeaderClickedCallback = callback
    }

    /**
     * Each view is looked up once per holder; the safe cast leaves a field null when the inflated
     * layout lacks that id.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val nameText = itemView?.findViewById(R.id.hospital_item_name) as? TextView
        val coverImage = itemView?.findViewById(R.id.hospital_item_cover) as? ImageView
        val addressText = itemView?.findViewById(R.id.hospital_item_address) as? TextView
        val tagLayout = itemView?.findViewById(R.id.hospital_item_tag) as? TagLayout
    }


}
