/*
 * A tag label on a checkable background whose text color follows selection: white when selected, a
 * gray resource otherwise. Only a Context constructor is declared, so the view is created in code,
 * as StringTagAdapter does.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView

import com.elrivia.starry.R

class StringTagView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        setBackgroundResource(R.drawable.checkable_tag_bg)
    }

    override fun setSelected(selected: Boolean) {
        // The superclass call records the selected state before the text color changes.
        super.setSelected(selected)

        if (selected) {
            setTextColor(Color.WHITE)
        } else {
            setTextColor(ContextCompat.getColor(context, R.color.dr_gray_1))
        }
    }
}
