/*
 * Shows a list in a bottom sheet, optionally led by a fixed header row, and reports the tapped row
 * to the caller. The constructor sets a RecyclerView as the content and builds an inner adapter.
 * bindView and onConditionSelected store their lambdas on that adapter. The adapter creates padded
 * TextViews and leaves row text to the binder, except on the header.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.dptopx

@Suppress("UNCHECKED_CAST")
class FilterBottomSheetDialog<T>(context: Context, val list: List<T>?, val hasHeader: Boolean = true) : BottomSheetDialog(context) {
	constructor(context: Context, array: Array<T>?, hasHeader: Boolean = true) : this(context, array?.asList(), hasHeader)

	private var adapter: FilterAdapter<T>? = null
	private val listView = RecyclerView(context)
	private val padding = context.dptopx(20)

	init {
		setContentView(listView)
		setAdapter()
	}

	fun onConditionSelected(callback: (T, position: Int) -> Unit) {
		adapter?.selectedCallback = callback
	}

	fun bindView(func: (TextView, T) -> Unit) {
		adapter?.bindView = func
	}

	/**
	 * Each call builds a new adapter, so callbacks registered before the call are lost.
	 */
	fun setAdapter() {
		listView.layoutManager = LinearLayoutManager(context)
		adapter = FilterAdapter(list, hasHeader, padding)
		listView.adapter = adapter
	}

	override fun show() {
		// Reopening the sheet always starts at the first row.
		listView.scrollToPosition(0)
		super.show()
	}

	private class FilterViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
		val textView: TextView = itemView as TextView
	}

	private class FilterAdapter<T>(val list: List<T>?, val hasHeader: Boolean = true, val padding: Int) : RecyclerView.Adapter<FilterViewHolder>() {
		var bindView: ((TextView, T) -> Unit)? = null
		var selectedCallback: ((T, position: Int) -> Unit)? = null

		override fun onBindViewHolder(holder: FilterViewHolder?, position: Int) {
			val item: T?
			if (hasHeader && position == 0) {
				item = null
				holder?.apply { textView.text = "不限" }
			} else {
				item = list?.get(if (hasHeader) position - 1 else position)
				item?.also { if (holder != null) bindView?.invoke(holder.textView, it) }
			}

			// The header row reports a null item
			holder?.itemView?.click { selectedCallback?.invoke(item as T, position) }
		}

		/**
		 * A null list gives zero rows, so no header row appears either.
		 */
		override fun getItemCount() = if (hasHeader) list?.size?.plus(1) ?: 0 else list?.size ?: 0

		override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FilterViewHolder {
			val textView = TextView(parent?.context)
			textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			// Vertical padding is half the horizontal padding, e.g. 20dp on the sides and 10dp on
			// the top and bottom.
			textView.setPadding(padding, padding / 2, padding, padding / 2)
			return FilterViewHolder(textView)
		}
	}
}
