/*
 * Shows magazines as cells of cover image and title, loading covers through the image loader and
 * reporting taps to the callback given to onItemClick. The list is replaced or extended only
 * through updateData, which redraws every cell.
 */
package com.elrivia.starry.magazine.magazinelist

import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elrivia.starry.R
import com.elrivia.starry.common.data.Magazine
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import io.github.zenbetro.extension.click

class MagazineListAdapter(val activity: FragmentActivity,
                          var magazines: List<Magazine>?)
    : RecyclerView.Adapter<MagazineListAdapter.ViewHolder>() {

    private var onItemClickCallback: ((Magazine) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_magzine_list, parent, false).run {
                ViewHolder(this)
            }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // With a null list getItemCount returns 0, and the safe calls keep binding from throwing
        // even so.
        magazines?.get(position)?.let {
            // Gray placeholder and error images keep the cell filled while the cover loads or if
            // loading fails.
            val config = GlideImageConfig.Builder()
                    .placeholder(Color.GRAY)
                    .errorPic(Color.GRAY)
                    .type(GlideImageConfig.DrawType.BITMAP)
                    .build()
            ImageLoader.loadImage(it.pic, holder?.coverImage, config)
            holder?.titleText?.text = it.title
            holder?.itemView?.apply {
                // The listener is set again on every bind, so a recycled view reports the magazine
                // it now shows, not an earlier one.
                click { _ ->
                    onItemClickCallback?.invoke(it)
                }
            }
        }
    }

    override fun getItemCount() = magazines?.size ?: 0

    /**
     * With needRefresh the list is replaced, even by null; otherwise data is appended (20 items
     * plus 20 gives 40), a null data is ignored, and appending to a null list leaves it null.
     */
    fun updateData(data: List<Magazine>?, needRefresh: Boolean) {
        if (needRefresh) {
            magazines = data
            notifyDataSetChanged()
        } else {
            data?.let {
                magazines = magazines?.plus(it)
                notifyDataSetChanged()
            }
        }
    }

    fun onItemClick(callback: ((Magazine) -> Unit)?) {
        onItemClickCallback = callback
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val coverImage = itemView.findViewById<View>(R.id.item_magazine_cover) as? ImageView
        val titleText = itemView.findViewById<View>(R.id.item_magazine_title) as? TextView

    }

}
