package com.elrivia.starry.common.widget

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Watches the activity's window for the soft keyboard and tells the listener each time it shows
 * or hides. The keyboard counts as shown when it covers more than a quarter of the window.
 */
class KeyboardChangeListener(activity: Activity) {

    private val contentView: View = activity.findViewById(android.R.id.content)
    private var keyBoardListener: KeyBoardListener? = null
    private var isShowing = false

    init {
        contentView.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            contentView.getWindowVisibleDisplayFrame(visible)
            val windowHeight = contentView.rootView.height
            val keyboardHeight = windowHeight - visible.bottom
            val show = keyboardHeight > windowHeight / 4
            if (show != isShowing) {
                isShowing = show
                keyBoardListener?.onKeyboardChange(show, if (show) keyboardHeight else 0)
            }
        }
    }

    fun setKeyBoardListener(keyBoardListener: KeyBoardListener?) {
        this.keyBoardListener = keyBoardListener
    }

    interface KeyBoardListener {
        fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int)
    }
}
