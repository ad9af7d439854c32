/*
 * Kotlin-friendly wrappers for click, long-click and Snackbar on any View.
 */
package io.github.zenbetro.extension

import android.support.design.widget.Snackbar
import android.view.View

inline fun View.click(noinline callback: ((View) -> Unit)?) {
  setOnClickListener(if (callback == null) null else View.OnClickListener { callback(it) })
}

/**
 * Passing null clears the listener, and the callback's Boolean says whether the long click is
 * consumed.
 */
inline fun View.longClick(noinline callback: ((View) -> Boolean)?) {
  setOnLongClickListener(if (callback == null) null else View.OnLongClickListener { callback(it) })
}

fun View.snack(msg: String) {
  Snackbar.make(this, msg, Snackbar.LENGTH_SHORT).show()
}
