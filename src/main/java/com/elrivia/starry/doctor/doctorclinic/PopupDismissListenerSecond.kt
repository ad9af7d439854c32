package com.elrivia.starry.doctor.doctorclinic

import android.content.DialogInterface

/**
 * Same dismiss behaviour as the first listener; the button index is ignored.
 */
internal object PopupDismissListenerSecond : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
