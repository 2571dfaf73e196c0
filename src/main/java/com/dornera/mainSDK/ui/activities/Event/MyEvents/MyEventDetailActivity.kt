/*
 * Wraps MyEventDetailFragment in an activity and passes the whole extras bundle through, so the
 * fragment reads "myevent" itself.
 */
package com.dornera.mainSDK.ui.activities.Event.MyEvents

import android.os.Bundle
import android.view.MenuItem
import com.dornera.mainSDK.ui.fragments.MyEventDetails.MyEventDetailFragment
import com.jeunesseglobal.JMobile.R
import ui.BaseActivity

/** Shows one ticket: hosts MyEventDetailFragment with this screen's extras ("myevent") as its arguments. */
class MyEventDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_event_detail)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // On recreation the fragment manager restores the fragment it already holds. Adding it
        // only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            val fragment = MyEventDetailFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.myEventDetailContainer, fragment).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up is consumed here with true, so super never handles it as well.
        if (item.itemId == android.R.id.home) {
            goBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
