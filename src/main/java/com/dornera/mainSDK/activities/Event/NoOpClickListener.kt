/*
 * Dialog button listener with an empty handler, for buttons needing no extra work.
 */
package com.dornera.mainSDK.activities.Event

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {}
}
