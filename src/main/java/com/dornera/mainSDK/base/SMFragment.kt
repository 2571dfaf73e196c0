/*
 * Base fragment that lets subclasses set the host activity's toolbar, title and options menu, and
 * forces one menu rebuild the first time its menu is created.
 */
package com.dornera.mainSDK.base

import androidx.fragment.app.Fragment
import androidx.appcompat.widget.Toolbar
import android.view.Menu
import android.view.MenuInflater
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.MainActivity

/**
 * Base for all SM fragments.
 */

open class SMFragment : Fragment() {


    /**
     * True until the first onCreateOptionsMenu on this fragment instance, so the invalidation
     * there happens once per instance.
     */
    private var isPanelMenuCreated = true

    /**
     * The toolbar is set up only when the host is MainActivity; passing false for allowSearch does
     * not turn off an options menu that is already enabled.
     */
    fun setActionBar(title: String, showUpArrow: Boolean, allowSearch: Boolean) {
        if ((activity != null)) {
            if (activity is MainActivity) {
                val toolbar = (activity as MainActivity).findViewById<Toolbar>(R.id.toolbar)
                (activity as SMActivity).setFragmentActionBar(toolbar, title, showUpArrow)
            }
        }
        if (allowSearch) {
            setHasOptionsMenu(true)
        }
    }

    /**
     * A null title clears the bar to an empty string; nothing happens if the host is not an
     * SMActivity or has no support action bar.
     */
    fun setActionBarTitle(title: String?) {
        if ((activity != null) and (activity is SMActivity)) {
            val actionBar = (activity as SMActivity).supportActionBar
            if (actionBar != null) {
                if (title != null) {
                    actionBar.title = title
                } else {
                    actionBar.title = ""
                }
            }
        }
    }

    /* Invalidate the activity's options menu once, the first time it is created */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if (isPanelMenuCreated) {
            isPanelMenuCreated = false
            activity?.invalidateOptionsMenu()
        }
        super.onCreateOptionsMenu(menu, inflater)

    }
}
