/*
 * Builds tab views for a ViewPager inside a horizontal LinearLayout. Binding the pager or setting
 * icons rebuilds every tab through notifyDataSetChanged, which reads the titles from the current
 * adapter. selectTab keeps the selection in step when setCurrentItem is called, when a page is
 * selected and after each rebuild. Unlike CirclePageIndicator, it registers no adapter observer,
 * so adapter changes need an explicit call to notifyDataSetChanged.
 */
package com.elrivia.starry.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.elrivia.starry.common.R

import io.github.zenbetro.extension.dptopx

/**
 * A row of equal tabs, one per page of the bound ViewPager: the icon set by setTabIcons (same
 * index, drawn 24dp square) above the adapter's page title. Tapping a tab shows its page; the
 * current page's tab is selected (its title in colorPrimary, its icon in its selected state).
 */
class IconTabPageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs), PageIndicator {

    private var viewPager: ViewPager? = null
    private var listener: ViewPager.OnPageChangeListener? = null
    /**
     * Drawable resource ids are matched to tabs by index, and a tab past the end of the list gets
     * no icon.
     */
    private var tabIcons: List<Int> = emptyList()

    init {
        orientation = HORIZONTAL
    }

    fun setTabIcons(tabIcons: List<Int>) {
        this.tabIcons = tabIcons
        notifyDataSetChanged()
    }

    override fun setViewPager(view: ViewPager) {
        if (viewPager === view) return
        viewPager?.removeOnPageChangeListener(this)
        view.addOnPageChangeListener(this)
        viewPager = view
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
        // Old tabs are removed first, so without a pager or an adapter the row ends up empty.
        removeAllViews()
        val pager = viewPager ?: return
        val adapter = pager.adapter ?: return
        val titleColors = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(ContextCompat.getColor(context, R.color.colorPrimary), Color.GRAY))
        val padding = context.dptopx(4)
        val iconSize = context.dptopx(24)
        for (index in 0 until adapter.count) {
            val tab = TextView(context).apply {
                text = adapter.getPageTitle(index)
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setTextColor(titleColors)
                setPadding(0, padding, 0, padding)
                tabIcons.getOrNull(index)?.let {
                    val icon = ContextCompat.getDrawable(context, it)
                    // setCompoundDrawables uses the bounds exactly as given, which is why they are
                    // set to iconSize first; the top slot places the icon above the title.
                    icon?.setBounds(0, 0, iconSize, iconSize)
                    setCompoundDrawables(null, icon, null, null)
                }
                // Setting currentItem makes the pager report onPageSelected when the page changes,
                // and that callback moves the selection.
                setOnClickListener { pager.currentItem = index }
            }
            // A width of 0 with a weight of 1 gives every tab an equal share of the row.
            addView(tab, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        selectTab(pager.currentItem)
    }

    override fun setCurrentItem(item: Int) {
        viewPager?.currentItem = item
        selectTab(item)
    }

    private fun selectTab(position: Int) {
        for (index in 0 until childCount) {
            // An index outside 0 until childCount leaves every tab unselected.
            getChildAt(index).isSelected = index == position
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        selectTab(position)
        listener?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        listener?.onPageScrollStateChanged(state)
    }
}
