/*
 * An RxJava function that maps text to true when it has any characters.
 */
package com.elrivia.starry.doctor.doctorclinic

import io.reactivex.functions.Function

object CardNotEmptyFilter : Function<CharSequence, Boolean> {
    override fun apply(it: CharSequence) = it.isNotEmpty()
}
