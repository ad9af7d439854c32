/*
 * Shows videos as RecyclerView rows of cover image, duration and title, and opens the detail
 * screen with the tapped video as an intent extra. The fragment feeds it through updateData, which
 * either replaces the list on a refresh or appends a further page; both paths redraw every row.
 */
package com.elrivia.starry.video.videolist

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Video
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.widget.RatioImageView
import com.elrivia.starry.video.videodetail.VideoDetailActivity
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.toDuration

class VideoListAdapter(val activity: FragmentActivity, var videos: List<Video>?) : RecyclerView.Adapter<VideoListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_video_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // When videos is null nothing is bound to the row.
        videos?.get(position)?.apply {
            ImageLoader.loadImage(image, holder?.coverView)
            holder?.timeView?.text = timeLength.toDuration()
            holder?.titleView?.text = title

            // The listener is set again on every bind, so a recycled row opens the video it now
            // shows rather than an earlier one.
            holder?.itemView?.click{
                val intent = Intent(activity, VideoDetailActivity::class.java)
                intent.putExtra(Constant.VIDEO_EXTRA, this)
                activity.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        return videos?.size ?: 0
    }

    fun updateData(data: List<Video>?, needRefresh: Boolean) {
        if (needRefresh) {
            videos = data
            notifyDataSetChanged()
        } else {
            data?.let {
                // plus builds a new list, e.g. 20 loaded plus 20 fetched gives 40 rows; if videos
                // is still null the appended page is not kept.
                videos = videos?.plus(data)
                notifyDataSetChanged()
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * as? yields null when the view is absent or of another type, and binding then skips that
         * field through the null-safe calls.
         */
        val coverView = itemView.findViewById<View>(R.id.video_item_cover) as? RatioImageView
        val titleView = itemView.findViewById<View>(R.id.video_item_title) as? TextView
        val timeView = itemView.findViewById<View>(R.id.video_item_time) as? TextView
    }
}
