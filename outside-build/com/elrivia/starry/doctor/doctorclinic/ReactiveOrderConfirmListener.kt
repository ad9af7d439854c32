/*
 * Dialog button listener that, whatever button index arrives, asks the handler's activity to
 * create the order.
 */
package com.elrivia.starry.doctor.doctorclinic

import android.content.DialogInterface

internal class ReactiveOrderConfirmListener(private val handler: ReactiveSetupHandler) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        handler.activity.createOrder()
    }
}
