package com.elrivia.starry.common.base

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Thread switching for the Retrofit observables, applied with compose().
 */
object SchedulerHelper {
    // Work on io, results on the main thread.
    fun <T> switchToMain(): ObservableTransformer<T, T> = ObservableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    // Work and results both stay off the main thread.
    fun <T> alwaysBackground(): ObservableTransformer<T, T> = ObservableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
    }
}
