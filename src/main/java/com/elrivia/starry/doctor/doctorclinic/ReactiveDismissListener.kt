/*
 * Dialog button listener that only dismisses the dialog, whatever button index arrives.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.content.DialogInterface

internal object ReactiveDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
