/*
 * A ViewPager that catches IllegalArgumentException thrown during touch handling and intercepting.
 * It prints the stack trace and returns false, so the exception does not propagate.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class HandleErrorViewPager : ViewPager {
	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

	override fun onTouchEvent(ev: MotionEvent): Boolean {
		return try {
			super.onTouchEvent(ev)
		} catch (ex: IllegalArgumentException) {
			ex.printStackTrace()
			false
		}

	}

	override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
		return try {
			super.onInterceptTouchEvent(ev)
		} catch (ex: IllegalArgumentException) {
			ex.printStackTrace()
			false
		}
	}
}
