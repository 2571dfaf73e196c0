package com.dornera.mainSDK.fragments

import android.view.MotionEvent
import android.view.View

/**
 * Touch listener that never consumes the event.
 */
internal object NoOpTouchListener : View.OnTouchListener {
    /**
     * Returning false lets the view and its parents still handle the touch.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
}
