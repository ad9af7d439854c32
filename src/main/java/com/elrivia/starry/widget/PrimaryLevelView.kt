/*
 * A checkable row that shows its state through its own background, a mark view and the text size.
 * onFinishInflate looks the mark and text children up once. Until it runs, setText and setChecked
 * only change the flag and the background. toggle goes through setChecked, so the visuals always
 * follow the flag.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.TextView

import com.elrivia.starry.R

class PrimaryLevelView : FrameLayout, Checkable {

    private var markView: View? = null
    private var textView: TextView? = null
    private var checked: Boolean = false

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        markView = findViewById(R.id.primary_level_mark)
        textView = findViewById(R.id.primary_level_text)
    }

    fun setText(str: String?) {
        textView?.text = str
    }

    override fun isChecked(): Boolean = checked

    override fun toggle() {
        isChecked = !checked
    }

    override fun setChecked(isChecked: Boolean) {
        // The comparison only guards the assignment; the styling below runs on every call, even
        // when the state is unchanged.
        if (checked != isChecked) {
            checked = isChecked
        }

        if (isChecked) {
            setBackgroundColor(Color.WHITE)
            markView?.visibility = View.VISIBLE
            // setTextSize with a float uses sp, so a checked row shows 18sp text and an unchecked
            // row 15sp.
            textView?.setTextSize(18f)
        } else {
            // Clearing the background removes any drawable, not just the white color set when
            // checked.
            background = null
            markView?.visibility = View.INVISIBLE
            textView?.setTextSize(15f)
        }
    }


}
