/*
 * Two calls adjust an activity window's status bar: setStatusBarColor paints a solid colour, and
 * translucentStatusBar lets the layout extend behind the bar. Both work through window flags and
 * systemUiVisibility. On Lollipop and later, the later call replaces the settings of the earlier
 * one.
 */
package com.elrivia.starry.common.statusbar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Colours the status bar or makes it translucent, so the content draws under it. Below Lollipop
 * the bar cannot be coloured: setStatusBarColor only undoes the translucent bar there.
 */
object StatusBarCompat {

    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Resetting the visibility clears the LAYOUT_FULLSCREEN and LAYOUT_STABLE flags that
            // translucentStatusBar sets, so content is laid out below the bar again.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    @JvmStatic
    fun translucentStatusBar(activity: Activity) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // The LAYOUT flags let content draw under the bar, and the transparent colour with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS leaves it uncovered. On KitKat, only the system's
            // translucent bar is available.
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
}
