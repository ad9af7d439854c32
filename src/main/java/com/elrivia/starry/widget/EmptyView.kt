/*
 * A white, vertically centred placeholder that inflates layout_empty_view into itself. It reads a
 * title attribute at construction and writes it into the empty_title TextView once XML inflation
 * finishes.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.elrivia.starry.R

class EmptyView @JvmOverloads constructor(context: Context?,
                                          attrs: AttributeSet? = null,
                                          defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    val title: String?

    init {
        // With a null context, the array and therefore title are null.
        val array = context?.obtainStyledAttributes(attrs, R.styleable.EmptyView)
        title = array?.getString(R.styleable.EmptyView_title)
        array?.recycle()
        setBackgroundColor(Color.WHITE)
        gravity = Gravity.CENTER_HORIZONTAL
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.layout_empty_view, this, true)
    }

    /**
     * Called only when the view is inflated from XML. If empty_title is missing or is not a
     * TextView, the safe cast skips the assignment.
     */
    override fun onFinishInflate() {
        (findViewById(R.id.empty_title) as? TextView)?.text = title
    }
}
