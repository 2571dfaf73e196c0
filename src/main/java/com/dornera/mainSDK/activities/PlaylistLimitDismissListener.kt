/*
 * Dismisses the playlist-limit alert when its button is pressed, through one shared instance.
 */
package com.dornera.mainSDK.activities

import android.content.DialogInterface

internal class PlaylistLimitDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {
        val instance = PlaylistLimitDismissListener()
    }
}
