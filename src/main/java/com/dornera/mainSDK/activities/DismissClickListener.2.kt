package com.dornera.mainSDK.activities

import android.content.DialogInterface

/**
 * Shared listener that closes the dialog; it holds no state, so one instance serves every dialog.
 */
object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
