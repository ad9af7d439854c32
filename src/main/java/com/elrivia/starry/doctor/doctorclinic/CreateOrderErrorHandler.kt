/*
 * Receives an order-creation throwable and takes no action with it.
 */
package com.elrivia.starry.doctor.doctorclinic

internal object CreateOrderErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
    }
}
