/*
 * Implements a dialog button listener that ignores every click it receives.
 */
package com.dornera.mainSDK.fragments

import android.content.DialogInterface

internal object NoOpDialogClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int): Unit {
        //do nothing
    }

}
