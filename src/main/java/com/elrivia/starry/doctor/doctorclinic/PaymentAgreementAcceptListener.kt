package com.elrivia.starry.doctor.doctorclinic

import android.content.DialogInterface

/**
 * Closes the payment agreement popup on accept, whichever button index arrives in which.
 */
internal object PaymentAgreementAcceptListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
