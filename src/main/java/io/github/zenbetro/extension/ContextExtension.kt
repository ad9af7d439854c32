/*
 * Extension helpers on Context, Activity and Fragment for toasts, dp conversion, click-to-launch
 * navigation, connectivity checks, keyboard hiding and adding fragments. Each wraps one platform
 * call and keeps no state.
 */
package io.github.zenbetro.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import kotlin.math.roundToInt

inline fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

inline fun Context.toast(@StringRes resId: Int) = Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()

/**
 * The Float form keeps fractional pixels, so 3f dp at density 2.75 gives 8.25.
 */
inline fun Context.dptopx(dp: Float) = dp * resources.displayMetrics.density

/**
 * The Int form rounds to the nearest pixel, so 3 dp at density 2.75 gives 8.25, which rounds to 8.
 */
inline fun Context.dptopx(dp: Int) = resources.displayMetrics.density.times(dp).roundToInt()

inline fun <reified T : Activity> Activity.bindViewAndActivity(view: View?, activityClass: Class<T>) {
    // Uses View.click from ViewExtension, and a null view gets no listener.
    view?.click { startActivity(Intent(this, activityClass)) }
}

fun Context.networkEnabled(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network the info is null, which reads as false.
    return cm.activeNetworkInfo?.isAvailable ?: false
}

fun Context.hideKeyboard(view: EditText) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun AppCompatActivity.addFragment(frameId: Int, fragment: Fragment) {
    val transaction = supportFragmentManager.beginTransaction()
    transaction.add(frameId, fragment)
    transaction.commit()
}

inline fun <reified T : Activity> Fragment.bindViewAndActivity(view: View?, activityClass: Class<T>) {
    // The fragment's host activity serves as the launching context.
    view?.click { startActivity(Intent(activity, activityClass)) }
}
