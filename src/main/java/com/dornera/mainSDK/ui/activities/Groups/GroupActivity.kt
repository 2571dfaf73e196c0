/*
 * Hosts GroupDetailFragment in the generic fragment-host layout and passes the extras bundle
 * through unchanged as its arguments.
 */
package com.dornera.mainSDK.ui.activities.Groups

import android.os.Bundle
import android.view.MenuItem
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.ui.fragments.GroupDetails.GroupDetailFragment
import ui.BaseActivity

/**
 * Hosts a lead group's detail screen outside the main navigation; the intent's extras ("group")
 * become the fragment's arguments.
 */
class GroupActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The fragment is added only on a fresh start; after recreation the restored one is kept,
        // so none is stacked twice.
        if (savedInstanceState == null) {
            val fragment = GroupDetailFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up calls navigateBack rather than goBack here, and returns true so super does not
            // also handle it.
            navigateBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
