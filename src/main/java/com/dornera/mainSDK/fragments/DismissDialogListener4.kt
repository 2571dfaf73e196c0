package com.dornera.mainSDK.fragments

import android.content.DialogInterface

/**
 * Dialog button that dismisses the calling dialog.
 */
internal object DismissDialogListener4 : DialogInterface.OnClickListener {
    /**
     * Closes only the dialog whose button was pressed; the button index is not checked.
     */
    override fun onClick(d: DialogInterface, which: Int) = d.dismiss()
}
