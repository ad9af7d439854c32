/*
 * Returns at most the first toIndex elements, or the whole list when it is shorter.
 */
package io.github.zenbetro.extension

inline fun <T> List<T>.subListSafety(toIndex: Int): List<T> = if (toIndex < this.size) this.subList(0, toIndex) else this
