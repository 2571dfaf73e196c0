/*
 * Click listener with an empty body, used for the badge dialog's OK button, which closes the
 * dialog by itself.
 */
package com.dornera.mainSDK.fragments

import android.content.DialogInterface

internal object BadgeDialogOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
