/*
 * A read-only labeled field that inflates a title, an edit text and a trailing image into this
 * container. The init block reads the title, hint and icon from XML attributes into private fields
 * before inflation, and onFinishInflate then copies them onto the children, so these fields only
 * carry values across that gap. onFinishInflate runs when this view is inflated from XML, so a
 * view built in code shows none of these attributes. The title and content accessors look up the
 * child by id on every call.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.elrivia.starry.R

class InfoDisplayLayout(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : ConstraintLayout(context, attrs, defStyleAttr) {
    private var titleAttr: String? = null
    private var hintText: String? = null
    private var drawable: Drawable? = null
    // Property form for Kotlin callers; JVM names keep its accessors apart from getContent()/setContent().
    var content: String?
        @JvmName("getContentValue") get() = getContent()
        @JvmName("setContentValue") set(value) = setContent(value)

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        // The context is nullable, so typedArray can be null and each read below then yields null.
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.InfoDisplayLayout)

        titleAttr = typedArray?.getString(R.styleable.InfoDisplayLayout_infoTitle)
        hintText = typedArray?.getString(R.styleable.InfoDisplayLayout_infoHint)
        drawable = typedArray?.getDrawable(R.styleable.InfoDisplayLayout_infoTrailingIcon)
        // Recycling must follow the last read from typedArray.
        typedArray?.recycle()
        // Passing attachToRoot as true adds the inflated children directly to this layout, which
        // is what makes the later findViewById lookups succeed.
        LayoutInflater.from(context).inflate(R.layout.layout_info_display, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<AppCompatTextView>(R.id.info_display_title).text = titleAttr
        findViewById<AppCompatEditText>(R.id.info_display_text).hint = hintText
        // Without an icon attribute the arrow keeps whatever visibility the layout file gives it.
        if (drawable != null) {
            findViewById<AppCompatImageView>(R.id.info_display_arrow).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.info_display_arrow).setImageDrawable(drawable)
        }
    }

    fun setTitle(@StringRes titleRes: Int) {
        findViewById<AppCompatTextView>(R.id.info_display_title).setText(titleRes)
    }

    fun setTitle(title: String) {
        findViewById<AppCompatTextView>(R.id.info_display_title).text = title
    }

    val title: String get() {
        return findViewById<AppCompatTextView>(R.id.info_display_title).text.toString()
    }

    fun setContent(content: String?) {
        // A null argument sets the text to null through the safe call; otherwise the string is
        // wrapped as an editable span.
        findViewById<AppCompatEditText>(R.id.info_display_text).text = content?.run { SpannableStringBuilder(content) }
    }

    fun getContent(): String {
        return findViewById<AppCompatEditText>(R.id.info_display_text).text.toString()
    }

    /**
     * Exposes the edit text under the TextView type.
     */
    val textView: TextView get() = findViewById(R.id.info_display_text)

    // Consume all touches so the children only display their content
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = true
}
