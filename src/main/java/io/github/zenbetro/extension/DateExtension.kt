/*
 * Formats the last day of a month counted from the current one.
 */
package io.github.zenbetro.extension

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun Int.parseLastDayOfMonth(template: String): String {
  val sdf = SimpleDateFormat(template, Locale.CHINA)
  val calendar = Calendar.getInstance()
  calendar.add(Calendar.MONTH, this)
  calendar.set(Calendar.DAY_OF_MONTH, 1)
  // From 15 March, 1 reaches 1 April and steps back to 31 March, while 0 yields the end of
  // February.
  calendar.add(Calendar.DAY_OF_MONTH, -1)
  return sdf.format(calendar.time)
}
