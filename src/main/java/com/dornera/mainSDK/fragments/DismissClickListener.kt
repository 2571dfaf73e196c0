/*
 * Shared dialog button listener whose only action is dismissing the dialog.
 */
package com.dornera.mainSDK.fragments

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) = dialogInterface.dismiss()
}
