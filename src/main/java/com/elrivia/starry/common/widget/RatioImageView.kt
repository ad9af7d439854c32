package com.elrivia.starry.common.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * An ImageView whose height follows its width in the ratio given to setOriginalSize; without it,
 * it measures like a plain ImageView.
 */
class RatioImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var originalWidth = 0
    private var originalHeight = 0

    constructor(context: Context) : this(context, null)

    fun setOriginalSize(width: Int, height: Int) {
        originalWidth = width
        originalHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (originalWidth > 0 && originalHeight > 0) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val height = (width.toLong() * originalHeight / originalWidth).toInt()
            setMeasuredDimension(width, height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
