package com.elrivia.starry.widget

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spaces the cells of a grid of spanCount columns: spacing pixels between columns and between
 * rows, and edge pixels between the outer columns and the list's sides. Every column keeps the
 * same width.
 */
class RecyclerViewGridItemDivider(context: Context?, private val spanCount: Int, private val spacing: Int, private val edge: Int) :
        RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val column = position % spanCount
        // Each cell gives up the same share of the row's spacing: both edges plus the gaps
        // between columns, divided by the number of columns.
        val share = (2f * edge + (spanCount - 1) * spacing) / spanCount
        val left = edge + column * (spacing - share)
        outRect.left = Math.round(left)
        outRect.right = Math.round(share - left)
        outRect.top = if (position < spanCount) 0 else spacing
        outRect.bottom = 0
    }
}
