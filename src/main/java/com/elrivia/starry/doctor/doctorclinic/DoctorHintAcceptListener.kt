package com.elrivia.starry.doctor.doctorclinic

import android.content.DialogInterface

/**
 * Closes the doctor's own hint popup on accept; the button index is ignored.
 */
internal object DoctorHintAcceptListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
