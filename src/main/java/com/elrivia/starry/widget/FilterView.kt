/*
 * Shows a single-line label followed by an icon in a horizontal row, both taken from XML
 * attributes. The constructor reads the default text, the drawable and an optional maximum width.
 * It then adds the text view first and the image view after it. Setting text falls back to the default
 * text when given empty input.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.elrivia.starry.R
import io.github.zenbetro.extension.dptopx

class FilterView : LinearLayout {
	private val textView: TextView
	private val defaultText: String
	private val maxWidth: Float

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		// A missing text becomes an empty string.
		val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FilterView)
		val drawable = typedArray.getDrawable(R.styleable.FilterView_filterIcon)
		defaultText = typedArray.getString(R.styleable.FilterView_filterDefaultText) ?: ""
		maxWidth = typedArray.getDimension(R.styleable.FilterView_filterMaxWidth, 0f)
		typedArray.recycle()

		//init textView
		textView = AppCompatTextView(context).apply {
			textSize = 14f
			maxLines = 1
			ellipsize = TextUtils.TruncateAt.END
			text = defaultText
			// A max width of 0, which is the value when the attribute is absent, leaves maxWidth
			// unset; text that overflows is cut with an ellipsis at the end.
			if (this@FilterView.maxWidth != 0f) maxWidth = this@FilterView.maxWidth.toInt()
		}
		addView(textView)

		//init imageView
		val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
			gravity = Gravity.CENTER
			leftMargin = context.dptopx(6)
		}
		val imageView = AppCompatImageView(context).apply {
			this.layoutParams = layoutParams
			setImageDrawable(drawable)
		}
		addView(imageView)
	}

	var text: CharSequence
		get() = textView.text
		set(text) {
		if (text.isEmpty())
			textView.text = defaultText
		else
			textView.text = text
	}

	/**
	 * Unlike the text property, this one never falls back to the default text.
	 */
	fun setText(@StringRes res: Int) {
		textView.setText(res)
	}
}
