/*
 * Binds a list of orders to rows showing the doctor's avatar, name, section, hospital, visit time
 * and status. The showComment flag is fixed for each adapter and decides what a tap does. With it,
 * a comment link opens the comment detail or comment edit screen. Without it, the whole row opens
 * the order detail screen. updateData either replaces the list or appends a page, then redraws
 * every row.
 */
package com.elrivia.starry.mine.order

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
import com.elrivia.starry.common.data.Order
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import com.elrivia.starry.doctor.comment.commentdetail.DoctorCommentDetailActivity
import com.elrivia.starry.doctor.comment.commentedit.DoctorCommentEditActivity
import com.elrivia.starry.mine.order.orderdetail.OrderDetailActivity
import io.github.zenbetro.extension.click

/**
 * A null orders list shows no rows. cancelConfirmHint is only forwarded to the order detail
 * screen.
 */
class OrderListAdapter(val activity: FragmentActivity,
                       var orders: List<Order>?,
                       val showComment: Boolean,
                       val cancelConfirmHint: String?) : RecyclerView.Adapter<OrderListAdapter.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.item_order_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // A null list gives a null order here, and the row is then left unbound.
        val order = orders?.get(position)
        if(order != null){
            // Uses rounded corners of radius 10, with the doctor placeholder shown both while
            // loading and when loading fails.
            val loaderConfig = GlideImageConfig.Builder()
                                .radius(10)
                                .placeholder(R.mipmap.ic_doctor_placeholder)
                                .errorPic(R.mipmap.ic_doctor_placeholder)
                                .type(GlideImageConfig.DrawType.BITMAP)
                                .build()
            ImageLoader.loadImage(order.doctorPic, holder?.avatarImage, loaderConfig)

            holder?.nameText?.text = order.doctorName
            holder?.sectionText?.text = order.section
            holder?.hospitalText?.text = order.hospital
            // Joins date, weekday and period in that order, separated by single spaces.
            holder?.dateText?.text = order.date + " " + order.weekday + " " + order.period
            holder?.orderStatus?.text = order.orderStatusText

            if(showComment){
                holder?.commentView?.visibility = View.VISIBLE
                // A canComment of 1 opens the comment detail screen, and any other value opens the
                // comment edit screen. Both branches pass the same five extras: order id, doctor
                // name, avatar, hospital and section.
                if (order.canComment == 1) {
                    holder?.commentView?.setText(R.string.doctor_comment_display)
                    holder?.commentView?.click {
                        val intent = Intent(activity, DoctorCommentDetailActivity::class.java)
                        intent.putExtra(Constant.ORDER_ID_EXTRA, order.orderId)
                        intent.putExtra(Constant.ORDER_DOCTOR_NAME_EXTRA, order.doctorName)
                        intent.putExtra(Constant.ORDER_AVATAR_EXTRA, order.doctorPic)
                        intent.putExtra(Constant.ORDER_HOSPITAL_EXTRA, order.hospital)
                        intent.putExtra(Constant.ORDER_SECTION_EXTRA, order.section)
                        activity.startActivity(intent)
                    }
                }
                else{
                    holder?.commentView?.setText(R.string.doctor_comment_edit)
                    holder?.commentView?.click {
                        val intent = Intent(activity, DoctorCommentEditActivity::class.java)
                        intent.putExtra(Constant.ORDER_ID_EXTRA, order.orderId)
                        intent.putExtra(Constant.ORDER_DOCTOR_NAME_EXTRA, order.doctorName)
                        intent.putExtra(Constant.ORDER_AVATAR_EXTRA, order.doctorPic)
                        intent.putExtra(Constant.ORDER_HOSPITAL_EXTRA, order.hospital)
                        intent.putExtra(Constant.ORDER_SECTION_EXTRA, order.section)
                        activity.startActivity(intent)
                    }
                }
            }
            else{
                // The whole Order is passed as an extra, together with cancelConfirmHint.
                holder?.itemView?.click {
                    val intent = Intent(activity, OrderDetailActivity::class.java)
                    intent.putExtra(Constant.ORDER_EXTRA, order)
                    intent.putExtra(Constant.ORDER_CANCEL_CONFIRM_EXTRA, cancelConfirmHint)
                    activity.startActivity(intent)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Returns zero when no list has been set.
        return orders?.size ?: 0
    }

    /**
     * With needRefresh, the list is replaced, even by null, which empties it. Otherwise non-null
     * data is appended through plus, which builds a new list, and null data changes nothing.
     * Either way every row is redrawn, because notifyDataSetChanged gives no positions.
     */
    fun updateData(data: List<Order>?, needRefresh: Boolean) {
        if(needRefresh){
            this.orders = data
            notifyDataSetChanged()
        }
        else{
            if(data != null){
                this.orders = this.orders?.plus(data)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Looks up each child view once per holder. The as? casts leave a field null when the view is
     * missing or of another type, and binding then skips that field through the safe calls.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        val avatarImage = itemView?.findViewById<View>(R.id.order_item_avatar) as? ImageView
        val nameText = itemView?.findViewById<View>(R.id.order_item_name) as? TextView
        val sectionText = itemView?.findViewById<View>(R.id.order_item_section) as? TextView
        val hospitalText = itemView?.findViewById<View>(R.id.order_item_hospital) as? TextView
        val dateText = itemView?.findViewById<View>(R.id.order_item_date) as? TextView
        val orderStatus = itemView?.findViewById<View>(R.id.order_item_order_status) as? TextView
        val commentView = itemView?.findViewById<View>(R.id.order_item_comment) as? TextView
    }
}
