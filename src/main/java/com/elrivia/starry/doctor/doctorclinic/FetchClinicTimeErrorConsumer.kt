/*
 * RxJava error consumer for clinic-time fetching that accepts any throwable and does nothing.
 */
package com.elrivia.starry.doctor.doctorclinic

import io.reactivex.functions.Consumer

internal object FetchClinicTimeErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
