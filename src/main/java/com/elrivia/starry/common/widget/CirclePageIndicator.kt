/*
 * Draws a page indicator for a ViewPager on a plain View. setViewPager registers this view as the
 * pager's page listener and as an observer on its adapter. Page selections update currentPage and
 * redraw, while adapter changes go through notifyDataSetChanged, which also re-measures because
 * the width depends on the dot count. Page callbacks are passed on to the optional listener after
 * the indicator's own handling.
 */
package com.elrivia.starry.common.widget

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

import io.github.zenbetro.extension.dptopx

/**
 * A centred row of dots, one per page of the bound ViewPager, the current page's dot opaque white
 * and the others translucent. It follows the adapter: dots are added or removed when the
 * adapter's data changes.
 */
class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs), PageIndicator {

    private var viewPager: ViewPager? = null
    private var adapter: PagerAdapter? = null
    private var listener: ViewPager.OnPageChangeListener? = null
    private var currentPage = 0
    private val radius = context.dptopx(3f)
    private val gap = context.dptopx(6f)
    private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x80FFFFFF.toInt() }
    private val currentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    /**
     * Kept in a field so that the same instance can be unregistered when another pager is bound.
     */
    private val dataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            notifyDataSetChanged()
        }
    }

    /**
     * Read through the pager on each use, so it is 0 before setViewPager is called and whenever
     * the pager has no adapter.
     */
    private val count: Int
        get() = viewPager?.adapter?.count ?: 0

    override fun setViewPager(view: ViewPager) {
        // Binding the same pager twice would add the page listener a second time, so the method
        // returns early.
        if (viewPager === view) return
        viewPager?.removeOnPageChangeListener(this)
        // The old pager's listener and adapter observer are removed before the new ones are added,
        // so the old pager no longer drives this view.
        adapter?.unregisterDataSetObserver(dataSetObserver)
        view.addOnPageChangeListener(this)
        adapter = view.adapter
        adapter?.registerDataSetObserver(dataSetObserver)
        viewPager = view
        currentPage = view.currentItem
        notifyDataSetChanged()
    }

    override fun setViewPager(view: ViewPager, initialPosition: Int) {
        setViewPager(view)
        setCurrentItem(initialPosition)
    }

    override fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        this.listener = listener
    }

    override fun notifyDataSetChanged() {
        currentPage = viewPager?.currentItem ?: 0
        requestLayout()
        invalidate()
    }

    override fun setCurrentItem(item: Int) {
        viewPager?.currentItem = item
        currentPage = item
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dots = count
        // Width fits every dot and gap. For example, 4 dots of radius 6px with a 12px gap give
        // 4*12 + 3*12 = 84px, plus padding. resolveSize then applies any exact or at-most size
        // from the parent.
        val desiredWidth = paddingLeft + paddingRight + (dots * 2 * radius + Math.max(0, dots - 1) * gap).toInt()
        val desiredHeight = paddingTop + paddingBottom + (2 * radius).toInt() + 1
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val dots = count
        if (dots == 0) return
        val rowWidth = dots * 2 * radius + (dots - 1) * gap
        // Centres the row in the padded area, and cx steps by one diameter plus one gap. For
        // example, with left 10, radius 6 and gap 12, the centres fall at 16, 34 and 52.
        val left = paddingLeft + (width - paddingLeft - paddingRight - rowWidth) / 2
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (index in 0 until dots) {
            val cx = left + radius + index * (2 * radius + gap)
            canvas.drawCircle(cx, cy, radius, if (index == currentPage) currentPaint else pagePaint)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
        listener?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        listener?.onPageScrollStateChanged(state)
    }
}
