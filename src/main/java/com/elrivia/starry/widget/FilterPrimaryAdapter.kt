/*
 * Adapts a nullable list to an AdapterView by inflating layout_primary_item rows. Each row, cast
 * to PrimaryLevelView, is passed with its item to a binder the caller sets. A holder kept in the
 * view tag lets recycled rows skip inflation.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.elrivia.starry.R

@Suppress("UNCHECKED_CAST")
class FilterPrimaryAdapter<T>(val context: Context, var list: List<T>?) : BaseAdapter() {
	val inflater: LayoutInflater = LayoutInflater.from(context)
	private var bindView: ((PrimaryLevelView?, T?) -> Unit)? = null


	override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
		val data = list?.get(position)
		var rootView: View? = convertView
		val viewHolder: ListViewHolder? = if (convertView == null) {
			rootView = inflater.inflate(R.layout.layout_primary_item, parent, false)
			val holder = ListViewHolder(rootView)
			rootView?.tag = holder
			holder
		} else {
			rootView?.tag as? ListViewHolder
		}
		// If the holder's view is not a PrimaryLevelView, the binder receives null instead of the
		// row.
		bindView?.invoke((viewHolder?.itemView as? PrimaryLevelView), data)
		return rootView
	}

	override fun getItem(position: Int): T? = list?.get(position)

	override fun getItemId(position: Int): Long = position.toLong()

	override fun getCount(): Int = list?.size ?: 0

	fun bindView(func: (PrimaryLevelView?, T?) -> Unit) {
		this.bindView = func
	}

	/**
	 * When needRefresh is true, newData replaces the list; otherwise newData is appended, and a
	 * null current list stays null.
	 */
	fun updateData(newData: List<T>, needRefresh: Boolean = true) {
		if (needRefresh) {
			list = newData
			notifyDataSetChanged()
		} else {
			list = list?.plus(newData)
			notifyDataSetChanged()
		}
	}
}
