/*
 * Holds app-wide helpers that act on whichever activity was last registered through
 * setCurrentActivity: opening links, checking for app updates, and showing a forced password-reset
 * prompt. Each helper reads the activity from a weak reference at the moment it runs and does
 * nothing once that activity is gone. The update path runs checkUpdate, then an optional dialog,
 * then downloadUpdateFile after a storage permission request.
 */
package com.elrivia.starry

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import com.elrivia.starry.account.password.PasswordResetActivity
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.UpdateResult
import com.elrivia.starry.common.data.source.local.UpdateVersionRepository
import com.elrivia.starry.common.data.source.remote.UpdateApi
import com.elrivia.starry.webview.WebviewActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import java.lang.ref.WeakReference

/**
 * 用于activity中一些工具方法
 */
object ActivityManager {
    /**
     * Weak so that the singleton does not keep a finished activity alive; the value is only as
     * current as the last setCurrentActivity call.
     */
    private var currentActivityWeakRef: WeakReference<Activity>? = null
    fun getCurrentActivity(): Activity? = currentActivityWeakRef?.get()

    /**
     * A null activity is still wrapped, so getCurrentActivity then returns null rather than the
     * previous activity.
     */
    fun setCurrentActivity(activity: Activity?) {
        currentActivityWeakRef = WeakReference(activity)
    }

    //按链接类型启动第三方app或打开网页
    fun openUrl(url: String) {
        // With no current activity the URL is dropped. Links starting with doctor114 go to
        // whatever handles ACTION_VIEW for them, links starting with http (which also covers
        // https) open in WebviewActivity, and anything else is ignored.
        getCurrentActivity()?.let {
            if (url.startsWith("doctor114")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                it.startActivity(intent)
            } else if (url.startsWith("http")) {
                val intent = Intent(it, WebviewActivity::class.java)
                intent.putExtra(Constant.WEBVIEW_URL_EXTRA, url)
                it.startActivity(intent)
            }
        }
    }

    //APP版本更新
    fun checkUpdate() {
        // The result is delivered on the main thread through SchedulerHelper, so the dialog is
        // built there; a failure is only printed.
        UpdateApi.instance
                .checkUpdate()
                .compose(SchedulerHelper.switchToMain<UpdateResult>())
                .subscribe({ result ->
                    getCurrentActivity()?.let {
                        val versionRepository = UpdateVersionRepository(it)
                        // A dialog appears only when result is 1 and the server versionCode
                        // differs from the stored one. Example: stored 5 and server 6 gives a
                        // dialog; after Ignore stores 6, a later check returning 6 shows none,
                        // while 7 shows it again.
                        if (result.result == 1) {
                            val last = versionRepository.parseModel("")
                            if (last != result.versionCode) {
                                val builder = AlertDialog.Builder(it)
                                builder.setTitle(result.name)
                                builder.setMessage(result.desc)
                                builder.setPositiveButton(R.string.dr_update_confirm) { dialog, _ ->
                                    dialog.dismiss()
                                    downloadUpdateFile(result.downloadUrl)
                                }
                                if (result.force == 0) {  // 强制更新不允许本次忽略
                                    builder.setNegativeButton(R.string.dr_update_ignore) { dialog, _ ->
                                        dialog.dismiss()
                                        // A null versionCode is stored as 0.
                                        versionRepository.storeModel(result.versionCode ?: 0)
                                    }
                                } else {
                                    // With no negative button and cancelling disabled, the update
                                    // button is the only way to close the dialog.
                                    builder.setCancelable(false)
                                }
                                builder.create().show()
                            }
                        }
                    }
                }) { e ->
                    e.printStackTrace()
                }
    }

    private fun downloadUpdateFile(downloadUrl: String?) {
        getCurrentActivity()?.let {
            // The permission result arrives asynchronously; on denial a dialog names the missing
            // permission instead of downloading.
            RxPermissions(it).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { granted ->
                        if (granted) {
                            CommonHelper.downloadFile(downloadUrl)
                        } else {
                            val msg = it.getString(R.string.permission_tips, it.getString(R.string.permission_external_storage))
                            CommonHelper.createPermissionDialog(it, msg, false)
                        }
                    }
        }
    }

    /**
     * The dialog on screen is kept so repeated triggers never stack several reset prompts; it is
     * held weakly, like the current activity, so a finished activity is not kept through it.
     */
    @Volatile
    private var pwdResetDialogRef: WeakReference<AlertDialog>? = null
    //创建密码强制重置弹框
    fun createPasswordResetDialog(activity: Activity) {
        // The weak reference may already be cleared, which yields null and forces a new dialog to
        // be built.
        var pwdResetDialog = pwdResetDialogRef?.get()
        // Unless this activity already shows one, a new dialog is built on it, so it never lands
        // on an earlier (possibly destroyed) activity.
        if (pwdResetDialog?.isShowing != true || pwdResetDialog?.ownerActivity !== activity) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.dialog_title)
            builder.setMessage(R.string.password_force_reset_message)
            builder.setPositiveButton(R.string.dr_determine) { dialog, _ ->
                dialog.dismiss()
                val intent = Intent(activity, PasswordResetActivity::class.java)
                intent.putExtra(Constant.CAN_NAVIGATE_UP, false)
                activity.startActivity(intent)
            }
            builder.setCancelable(false)
            pwdResetDialog = builder.create().apply { setOwnerActivity(activity) }
            pwdResetDialogRef = WeakReference(pwdResetDialog)
        }
        // The dialog is non-null here in both branches: either it was just built, or it was kept
        // because it is already showing on this activity, in which case show is skipped.
        if (!pwdResetDialog!!.isShowing) {
            pwdResetDialog.show()
        }
    }
}
