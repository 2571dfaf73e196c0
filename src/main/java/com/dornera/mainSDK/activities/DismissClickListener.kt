/*
 * Dismisses the dialog it belongs to when any button is pressed, shared through one companion
 * instance.
 */
package com.dornera.mainSDK.activities

import android.content.DialogInterface

internal class DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

    companion object {

        val DISMISS = DismissClickListener()
    }
}
