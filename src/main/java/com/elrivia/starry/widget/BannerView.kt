package com.elrivia.starry.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * Starts auto-paging as soon as it is constructed.
 */
class BannerView @JvmOverloads constructor(context: Context?, attr: AttributeSet? = null) : ViewPager(context, attr) {
    /**
     * Replaced on each startCycle; stopCycle disposes only the latest subscription.
     */
    private lateinit var cycleDisposable: Disposable

    init {
        startCycle()
    }

    private fun startCycle() {
        // Advance one page every 3 seconds, wrapping back to the first page after the last one
        cycleDisposable = Observable.interval(3, 3, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // With no adapter yet, zero or one page nothing moves, so a lone page never flickers.
            if ((adapter?.count ?: 0) > 1) if (currentItem == adapter.count - 1) currentItem = 0 else currentItem++
        }
    }

    private fun stopCycle() {
        if (!cycleDisposable.isDisposed) cycleDisposable.dispose()
    }

    /**
     * Pauses paging while a finger is down and restarts the 3-second interval on release, or when
     * a parent takes the gesture over.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> stopCycle()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startCycle()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts what onDetachedFromWindow stopped; the first attach keeps the cycle init started.
        if (cycleDisposable.isDisposed) startCycle()
    }

    override fun onDetachedFromWindow() {
        // Stops the interval so it does not keep ticking after the view leaves the window.
        stopCycle()
        super.onDetachedFromWindow()
    }

}
