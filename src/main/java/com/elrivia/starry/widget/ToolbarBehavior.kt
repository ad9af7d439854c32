/*
 * Fades a toolbar's background in as a scroll view scrolls, working as the toolbar's
 * CoordinatorLayout behavior. layoutDependsOn saves the toolbar background and picks the scroll
 * view as the dependency. onDependentViewChanged then maps that view's scrollY onto the background
 * alpha, which is fully opaque from maxHeight onward.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.View

import com.elrivia.starry.R
import com.elrivia.starry.common.base.CommonHelper

class ToolbarBehavior(context: Context, attrs: AttributeSet):
        CoordinatorLayout.Behavior<Toolbar>(context, attrs) {

    private var toolBackground: Drawable? = null
    private val maxHeight = CommonHelper.dpToPx(context, 150)

    override fun layoutDependsOn(parent: CoordinatorLayout, child: Toolbar, dependency: View): Boolean {
        toolBackground = child.background
        return dependency.id == R.id.home_scroll_view
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: Toolbar, dependency: View): Boolean {
        val scrollHeight = dependency.scrollY
        // mutate keeps the alpha change from reaching other views that share this drawable's
        // state.
        val background = toolBackground?.mutate()
        when {
            scrollHeight <= maxHeight -> {
                // fade the background in proportionally to the scroll offset
                val alpha = (255.times(scrollHeight)).div(maxHeight)
                background?.alpha = alpha
            }
            // Beyond maxHeight the alpha stays pinned at opaque.
            background != null -> background.alpha = 255
        }
        // false, because the toolbar's size and position are never changed here.
        return false
    }
}
