/*
 * Sets the layout and enables the up arrow; it reads no extras, so what the screen shows comes
 * entirely from its layout.
 */
package com.dornera.mainSDK.ui.activities.Event.MyEvents

import android.os.Bundle
import com.jeunesseglobal.JMobile.R
import ui.BaseActivity

/**
 * The event's tickets: hosts its own navigation graph, from the list of the user's events
 * (MyEventsFragment) to one ticket (events_navigation_ticket). The fragments handle the up button.
 */
class MyEventsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_events)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
