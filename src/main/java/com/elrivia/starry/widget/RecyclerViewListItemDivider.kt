/*
 * Draws a thin horizontal line under the items of a RecyclerView. getItemOffsets reserves space
 * below each item, and onDraw paints a rectangle of the same height just below each attached
 * child. The line spans the parent's width inside its left and right padding. Paint and height are
 * built lazily on first use from the stored context.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

import com.elrivia.starry.R
import com.elrivia.starry.common.base.CommonHelper

class RecyclerViewListItemDivider(val context: Context) : RecyclerView.ItemDecoration() {

    private val paint by lazy {
        val color = ContextCompat.getColor(context, R.color.dr_gray_3)
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            setColor(color)
        }
    }
    /**
     * Height from CommonHelper.dpToPx for 0.5, kept as a float so drawing is not rounded.
     */
    private val divider by lazy { CommonHelper.dpToPx(context, 0.5f) }

    override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        val position = parent?.getChildAdapterPosition(view)
        position?.let {
            // Any position below itemCount gets the offset, including -1 for a child with no
            // adapter position. Math.round turns, say, a 1.5 px height into 2.
            if (position < parent.adapter.itemCount) {
                outRect?.set(0, 0, 0, Math.round(divider))
            } else {
                outRect?.set(0, 0, 0, 0)
            }
        }
    }

    override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
        if (parent != null) {
            val left = parent.paddingLeft.toFloat()
            val right = (parent.width - parent.paddingRight).toFloat()
            (0 until parent.childCount).forEach { i ->
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // Starting below the child's bottom margin keeps the line inside the space
                // reserved by getItemOffsets.
                val top = (child.bottom + params.bottomMargin).toFloat()
                val bottom = top + divider
                c?.drawRect(left, top, right, bottom, paint)
            }
        }

    }

}
