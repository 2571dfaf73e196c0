/*
 * Dialog button listener that dismisses its dialog on any button.
 */
package com.dornera.mainSDK.activities.Event

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
