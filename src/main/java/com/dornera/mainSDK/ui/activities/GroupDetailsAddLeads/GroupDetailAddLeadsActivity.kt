/*
 * Hosts GroupDetailAddLeadsFragment in the generic fragment-host layout and hands it the whole
 * extras bundle as its arguments. closeScreen lets that fragment end the activity through goBack.
 */
package com.dornera.mainSDK.ui.activities.GroupDetailsAddLeads

import android.os.Bundle
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.ui.fragments.GroupDetailsAddLeads.GroupDetailAddLeadsFragment
import ui.BaseActivity

/**
 * Hosts the screen that adds leads to a group (started from a group shown in GroupActivity); the
 * intent's extras ("group") become the fragment's arguments.
 */
class GroupDetailAddLeadsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only a fresh start adds the fragment. After recreation the restored one is kept, so no
        // duplicate is stacked.
        if (savedInstanceState == null) {
            val fragment = GroupDetailAddLeadsFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit()
        }
    }

    /** Closes the screen once the leads are added or the user goes back. */
    fun closeScreen() {
        goBack()
    }
}
