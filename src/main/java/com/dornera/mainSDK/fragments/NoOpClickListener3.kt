package com.dornera.mainSDK.fragments

import android.content.DialogInterface

/**
 * Dialog button that does nothing.
 */
internal object NoOpClickListener3 : DialogInterface.OnClickListener {
    /**
     * Pressing the button still closes the dialog through the platform's default handling.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
