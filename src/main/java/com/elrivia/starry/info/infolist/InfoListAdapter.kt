/*
 * Binds Info entries into list rows and opens InfoDetailActivity when a row is tapped, passing the
 * entry id and its type name as extras. The list is replaced or extended through updateData, after
 * which every row is rebound.
 */
package com.elrivia.starry.info.infolist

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
import com.elrivia.starry.common.data.Info
import com.elrivia.starry.common.data.InfoType
import com.elrivia.starry.info.infodetail.InfoDetailActivity
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.parseDateFormat

/**
 * Description: InfoListAdapter
 */
class InfoListAdapter(val activity: FragmentActivity,
                      var infos: List<Info>?) : RecyclerView.Adapter<InfoListAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Safe casts leave a field null when the row layout lacks that view or it has another
         * type, and binding then skips it.
         */
        val statusImage: ImageView? = itemView.findViewById<View>(R.id.info_list_status) as? ImageView
        val titleText: TextView? = itemView.findViewById<View>(R.id.info_list_title) as? TextView
        val timeText: TextView? = itemView.findViewById<View>(R.id.info_list_time) as? TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_info_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val info = infos?.get(position)
        if (info != null) {
            holder?.titleText?.text = info.title
            // The raw time string is reformatted between the two templates in Constant; a null
            // time leaves the text null.
            holder?.timeText?.text = info.time?.parseDateFormat(Constant.TIME_TEMPLATE, Constant.DATE_TIME_TEMPLATE)
            // The when must cover every InfoType, so adding a type needs a new icon here.
            val drawableRes = when (info.infoType) {
                InfoType.INFO -> R.mipmap.ic_notice_info
                InfoType.STOP -> R.mipmap.ic_notice_stop
                InfoType.NEWS -> R.mipmap.ic_notice_news
            }
            holder?.statusImage?.setImageResource(drawableRes)
            // The type extra is the enum name in lower case, e.g. InfoType.NEWS becomes "news",
            // which InfoDetailActivity reads back as its type.
            holder?.itemView?.click { _ ->
                val type = info.infoType.name.toLowerCase()
                // 点击进入资讯详情页
                Intent(activity, InfoDetailActivity::class.java).apply {
                    putExtra(Constant.INFO_ID_EXTRA, info.id)
                    putExtra(Constant.INFO_TYPE_EXTRA, type)
                    activity.startActivity(this)
                }
            }
        }
    }

    override fun getItemCount() = infos?.size ?: 0

    /**
     * 更新数据.
     */
    fun updateData(data: List<Info>?, needRefresh: Boolean) {
        // A refresh replaces the list, so null data empties it; otherwise non-null data is
        // appended into a new list, e.g. 10 items plus a page of 10 gives 20, while a null current
        // list stays null.
        if (needRefresh) {
            this.infos = data
            notifyDataSetChanged()
        } else {
            data?.let {
                this.infos = this.infos?.plus(it)
                notifyDataSetChanged()
            }
        }
    }
}
