/*
 * Click listener that does nothing, for a cancel button that only closes its dialog.
 */
package com.dornera.mainSDK.fragments

import android.content.DialogInterface

internal object NoOpCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

    }
}
