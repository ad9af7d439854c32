/*
 * A SwipeRefreshLayout whose progress spinner cycles through the app's primary and primary-dark
 * colours, set once at construction.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet

import com.elrivia.starry.R

class DrSwipeRefreshLayout @JvmOverloads constructor(context: Context?,
                                                     attrs: AttributeSet? = null)
    : SwipeRefreshLayout(context, attrs) {

    init {
        setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark)
    }
}
