package com.elrivia.starry.doctor.doctorclinic

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to an RxJava Consumer.
 */
class FunctionConsumer(val function: (Any) -> Any) : Consumer<Any> {
    override fun accept(t: Any) {
        function(t)
    }
}
