package com.dornera.mainSDK.fragments

import android.content.DialogInterface

/**
 * Button listener that does nothing, used where a dialog button only needs to close the dialog.
 */
internal class NoOpClickListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
