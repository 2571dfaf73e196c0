/*
 * Singleton dialog button listener whose click does nothing, used where a button should only
 * dismiss the dialog.
 */
package com.dornera.mainSDK.activities

import android.content.DialogInterface

internal object EmptyDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
