/*
 * A checkable row that shows its state through a mark view and the text color, blue when checked
 * and black otherwise. The children are found in onFinishInflate. The text property reads from the
 * text view, so it returns null before that. toggle routes through setChecked, which restyles the
 * row on every call.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.TextView

import com.elrivia.starry.R

class SecondaryLevelView : FrameLayout, Checkable {


    private var mChecked: Boolean = false
    private var markView: View? = null
    private var textView: TextView? = null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        markView = findViewById(R.id.checkable_mark)
        // The result is cast straight to TextView, so the child with this id must be a TextView.
        textView = findViewById<View>(R.id.checkable_text) as TextView
    }

    fun setText(str: String?) {
        textView?.text = str
    }

    // Property form for Kotlin callers; the setter's JVM name keeps it apart from setText().
    var text: String?
        get() = textView?.text?.toString()
        @JvmName("setTextValue") set(value) = setText(value)

    override fun isChecked(): Boolean = mChecked

    override fun toggle() {
        isChecked = !mChecked
    }

    override fun setChecked(isChecked: Boolean) {
        // Only the assignment is guarded; the mark and color below are reapplied even when the
        // state does not change.
        if (mChecked != isChecked) {
            mChecked = isChecked
        }

        if (isChecked) {
            markView?.visibility = View.VISIBLE
            // The color is resolved from the context's resources on each call.
            textView?.setTextColor(ContextCompat.getColor(context, R.color.dr_blue))
        } else {
            markView?.visibility = View.INVISIBLE
            textView?.setTextColor(ContextCompat.getColor(context, R.color.dr_black))
        }
    }


}
