/*
 * Runs the follow-up steps after a spotlight on the lead detail fragment ends. Three tasks are
 * posted at staggered delays of 100, 500 and 1000 ms.
 */
package com.dornera.mainSDK.ui.fragments.LeadDetails

import android.os.Handler
import android.view.View
import android.widget.ScrollView
import app.ids.ViewIds
import com.takusemba.spotlight.OnSpotlightStateChangedListener

class ScrollDelayCallback(
    private val fragment: LeadDetailFragment
) : OnSpotlightStateChangedListener {
    override fun onStarted() {
    }

    override fun onEnded() {
        // The activity check happens only when the tasks are posted, not when they later run.
        if (fragment.activity != null) {
            Handler().postDelayed({
                fragment.showSampleActionPathFromLead()
            }, 100)
            // The scroll waits 400 ms after the sample path is shown, so the tutorial at 1000 ms
            // opens on a view already scrolled to the bottom.
            Handler().postDelayed({
                val scrollView = fragment.getCachedView(ViewIds.detailScroll) as ScrollView?
                scrollView?.let {
                    it.fullScroll(View.FOCUS_DOWN)
                }
            }, 500)
            Handler().postDelayed({
                fragment.showTutorial()
            }, 1000)
        }
    }
}
