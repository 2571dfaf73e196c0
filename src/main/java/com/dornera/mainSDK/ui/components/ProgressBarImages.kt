/*
 * ProgressImage subclass whose private setResultBitmap hides the progress indicator and then shows
 * the given bitmap.
 */
package com.dornera.mainSDK.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet

class ProgressBarImages : ProgressImage{
    constructor(context:Context, attrs: AttributeSet)
        : super(context,attrs)
    private fun setResultBitmap(bitmap: Bitmap) {
        hideProgress()
        imageView.setImageBitmap(bitmap)
    }
}
