/*
 * Keeps one shared click listener in its companion object, which ViewLeadActivity attaches to its
 * create button.
 */
package com.dornera.mainSDK.activities

import android.view.View

internal class CreateButtonListener : View.OnClickListener{

    companion object {
        internal val instance = CreateButtonListener()
    }

    override fun onClick(v: View) {

    }
}
