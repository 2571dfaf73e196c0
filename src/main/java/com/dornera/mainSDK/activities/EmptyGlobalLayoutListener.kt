/*
 * Singleton global-layout listener whose callback does nothing.
 */
package com.dornera.mainSDK.activities

import android.view.ViewTreeObserver

internal object EmptyGlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {}
}
