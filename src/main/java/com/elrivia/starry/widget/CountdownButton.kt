/*
 * A text button that stays disabled until its countdown finishes. Calling countdown shows the
 * remaining seconds each tick from a string template, then restores the original label and enables
 * the button on completion. Detaching from the window disposes the running countdown.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity

import com.elrivia.starry.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class CountdownButton @JvmOverloads constructor(context: Context?,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * The template is loaded on the first tick rather than at construction, and receives the
     * remaining seconds as its only argument.
     */
    private val countdownTemplate: String by lazy { resources.getString(R.string.account_code_countdown) }
    // The running countdown, released when the button leaves its window with the screen.
    private var countdownDisposable: Disposable? = null

    init {
        // Starts disabled, and in this class only a finished countdown sets isEnabled to true.
        isEnabled = false
        background = null
        gravity = Gravity.CENTER
        textSize = 12.0f
        setText(R.string.account_verification_code)
        setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
    }

    fun countdown() {
        // Ticks once per second for 60 seconds, then re-enables the button
        countdownDisposable = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(61)
                .subscribe({
                    // Re-asserted on every tick, so the button stays disabled even if something
                    // enables it mid-countdown.
                    isEnabled = false
                    // take(61) yields ticks 0 to 60, so the label runs from 60 at the first tick
                    // after one second down to 0.
                    text = String.format(countdownTemplate, 60 - it)
                }, {}, {
                    // Runs only on normal completion after the 61st tick, putting back the label
                    // set in init.
                    setText(R.string.account_verification_code)
                    isEnabled = true
                })
    }

    override fun onDetachedFromWindow() {
        countdownDisposable?.dispose()
        super.onDetachedFromWindow()
    }
}
