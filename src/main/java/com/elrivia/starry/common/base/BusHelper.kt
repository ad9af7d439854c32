/*
 * Holds one shared RxBus Bus, created lazily on first access.
 */
package com.elrivia.starry.common.base

import com.hwangjr.rxbus.Bus

object BusHelper {
    val instance by lazy { Bus() }
}
