package com.elrivia.starry.widget

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity

/**
 * A spinning progress dialog shown while a request runs. One instance is shown and dismissed
 * again and again; dismiss does nothing while it is not shown.
 */
class ProgressDialogFragment : DialogFragment() {

    fun show(activity: FragmentActivity) {
        if (!isAdded) {
            show(activity.supportFragmentManager, TAG)
        }
    }

    override fun dismiss() {
        if (isAdded) {
            super.dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return ProgressDialog(activity).apply {
            isIndeterminate = true
            setCanceledOnTouchOutside(false)
        }
    }

    companion object {
        private const val TAG = "ProgressDialogFragment"
    }
}
