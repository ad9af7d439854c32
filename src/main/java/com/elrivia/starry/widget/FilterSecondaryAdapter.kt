/*
 * Adapts a nullable list to an AdapterView using a layout resource given by the caller. Each row
 * view and its item go to a binder set through bindView. Rows are inflated once and reused through
 * a holder kept in the view tag.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

@Suppress("UNCHECKED_CAST")
class FilterSecondaryAdapter<T>(val context: Context, var list: List<T>?, @LayoutRes val layoutResID: Int) : BaseAdapter() {
	val inflater: LayoutInflater = LayoutInflater.from(context)
	private var bindView: ((View?, T?) -> Unit)? = null

	override fun getItem(position: Int): T? = list?.get(position)

	override fun getItemId(position: Int): Long = position.toLong()

	override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
		val data = list?.get(position)
		var rootView: View? = convertView
		val viewHolder: ListViewHolder? = if (convertView == null) {
			rootView = inflater.inflate(layoutResID, parent, false)
			val holder = ListViewHolder(rootView)
			rootView?.tag = holder
			holder
		} else {
			rootView?.tag as? ListViewHolder
		}
		// With no binder set, rows keep their inflated layout unchanged.
		bindView?.invoke(viewHolder?.itemView, data)
		return rootView
	}

	override fun getCount(): Int = list?.size ?: 0

	fun bindView(func: (View?, T?) -> Unit) {
		this.bindView = func
	}

	/**
	 * When needRefresh is true, newData replaces the list. When appending, newData must be
	 * non-null, and a null current list stays null.
	 */
	fun updateData(newData: List<T>?, needRefresh: Boolean = true) {
		if (needRefresh) {
			list = newData
			notifyDataSetChanged()
		} else {
			list = list?.plus(newData!!)
			notifyDataSetChanged()
		}
	}
}
