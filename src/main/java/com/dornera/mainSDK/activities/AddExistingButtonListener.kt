/*
 * Keeps one shared click listener in its companion object, which ViewLeadActivity attaches to its
 * add-existing button.
 */
package com.dornera.mainSDK.activities

import android.view.View

internal class AddExistingButtonListener : View.OnClickListener {

    companion object {
        internal val instance = AddExistingButtonListener()
    }

    override fun onClick(v: View) {

    }

}
