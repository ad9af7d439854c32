/*
 * RxJava error consumer for patient loading that accepts any throwable and does nothing.
 */
package com.elrivia.starry.doctor.doctorclinic

import io.reactivex.functions.Consumer

internal object PatientErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
