/*
 * Binds each Member to a row showing its name, its type and a combined phone and mobile line built
 * from resource string templates. A tap on a row reports that row's Member through the one
 * callback set with onItemClick.
 */
package com.elrivia.starry.account.login

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.elrivia.starry.R
import com.elrivia.starry.common.data.Member

import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.notEmpty

class MemberSelectAdapter(val activity: FragmentActivity, val memberList: List<Member>) : RecyclerView.Adapter<MemberSelectAdapter.ViewHolder>() {

    /**
     * Stays null until onItemClick is called, and taps are then ignored. It is read when a row is
     * tapped, not when it is bound, so a callback set later still reaches rows already shown.
     */
    private var onItemClickCallback: ((Member) -> Unit)? = null

    override fun getItemCount(): Int = memberList.size

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_member_select, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val member: Member = memberList[position]
        holder?.nameText?.text = member.memberName
        holder?.typeText?.text = member.typeName
        val phone = member.phone.notEmpty { activity.getString(R.string.member_phone_template).format(it) }
        val mobile = member.mobile.notEmpty { activity.getString(R.string.member_mobile_template).format(it) }
        // Both parts are nullable Strings. orEmpty turns a missing part into an empty string, and
        // the two are joined with no separator.
        holder?.phoneText?.text = "${phone.orEmpty()}${mobile.orEmpty()}"
        holder?.itemView?.click {
            onItemClickCallback?.invoke(member)
        }
    }

    fun onItemClick(callback: (Member) -> Unit) {
        onItemClickCallback = callback
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The safe casts leave a field null if the view is absent or is not a TextView, and the ?.
         * calls in onBindViewHolder then skip it.
         */
        val nameText = itemView.findViewById<View>(R.id.member_select_name) as? TextView
        val typeText = itemView.findViewById<View>(R.id.member_select_type) as? TextView
        val phoneText = itemView.findViewById<View>(R.id.member_select_phone) as? TextView
    }
}
