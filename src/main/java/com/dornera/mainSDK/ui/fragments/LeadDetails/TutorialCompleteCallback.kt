package com.dornera.mainSDK.ui.fragments.LeadDetails

import android.os.Bundle
import navigation.navigateToDestination
import com.jeunesseglobal.JMobile.R
import f8.c_2

class TutorialCompleteCallback(
    private val fragment: LeadDetailFragment
) : c_2 {
    override fun a() {
    }

    /**
     * Ends the tutorial by opening the dashboard with the "isTutorial" flag set.
     */
    override fun b() {
        val bundle = Bundle().apply {
            putBoolean("isTutorial", true)
        }
        fragment.navigateToDestination(R.id.navigation_dashboard, bundle)
    }
}
