/*
 * Closes the dialog whose button was clicked; a single shared instance serves every alert.
 */
package com.dornera.mainSDK.activities

import android.content.DialogInterface

internal class AlertDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        val instance = AlertDismissListener()
    }
}
