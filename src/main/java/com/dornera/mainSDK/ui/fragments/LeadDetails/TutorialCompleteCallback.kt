/*
 * Sends the lead detail fragment on to the dashboard, with the isTutorial flag set, once the final
 * spotlight closes.
 */
package com.dornera.mainSDK.ui.fragments.LeadDetails

import android.os.Bundle
import app.ui.navigateToDestination
import com.jeunesseglobal.JMobile.R
import com.takusemba.spotlight.OnSpotlightStateChangedListener

class TutorialCompleteCallback(
    private val fragment: LeadDetailFragment
) : OnSpotlightStateChangedListener {
    /**
     * Nothing happens when the spotlight starts.
     */
    override fun onStarted() {
    }

    override fun onEnded() {
        val bundle = Bundle().apply {
            putBoolean("isTutorial", true)
        }
        fragment.navigateToDestination(R.id.navigation_dashboard, bundle)
    }
}
