/*
 * Adapts a Kotlin function to an RxJava Consumer by invoking it.
 */
package com.elrivia.starry.account.signup

import io.reactivex.functions.Consumer

private class FunctionConsumer<T>(private val function: (T) -> Unit)
    : Consumer<T> {

    override fun accept(t: T) {
        function.invoke(t)
    }
}
