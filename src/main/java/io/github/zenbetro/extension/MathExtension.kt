/*
 * Formats a count of seconds as elapsed time, such as MM:SS or H:MM:SS.
 */
package io.github.zenbetro.extension

import android.text.format.DateUtils

inline fun Long.toDuration() : String = DateUtils.formatElapsedTime(this)
