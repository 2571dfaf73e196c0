package com.dornera.mainSDK.fragments

import android.content.DialogInterface

/**
 * Dialog button listener that does nothing; the dialog closes by itself.
 */
internal class DismissClickListener private constructor() : DialogInterface.OnClickListener {

    /**
     * Empty on purpose; pressing a dialog button already closes the dialog.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }

    /**
     * A single shared listener, as it holds no state.
     */
    companion object {

        /**
         * Shared instance
         */
        val instance = DismissClickListener()

    }

}
