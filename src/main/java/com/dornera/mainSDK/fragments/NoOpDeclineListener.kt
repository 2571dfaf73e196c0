/*
 * Click listener that does nothing, for a decline button that only closes its dialog.
 */
package com.dornera.mainSDK.fragments

import android.content.DialogInterface

internal object NoOpDeclineListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

    }
}
