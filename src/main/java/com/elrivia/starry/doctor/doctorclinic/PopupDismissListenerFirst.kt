package com.elrivia.starry.doctor.doctorclinic

import android.content.DialogInterface

/**
 * Closes the popup whichever button index arrives in which.
 */
internal object PopupDismissListenerFirst : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
