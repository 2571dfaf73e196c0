/*
 * Shows the current event's sponsor list. onCreate binds sponsorAdapter to the list view and
 * styles the screen. loadSponsors then asks WebApiClient for the event's sponsors and, on a
 * successful reply, parses the data with Gson, replaces the contents of sponsors and notifies the
 * adapter. Tapping a row takes the sponsor at that position, serializes it to JSON under the
 * "sponsor" extra and starts EventSponsorDetailActivity with a forward transition.
 */
package com.dornera.mainSDK.ui.activities.Event.EventSponsor

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ListView
import app.core.StatReporter
import app.core.ThemeManager
import app.ids.ViewIds
import app.network.WebApiClient
import app.sponsors.SponsorAdapter
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventSponsor
import com.dornera.mainSDK.ui.activities.Event.EventSponsorDetails.EventSponsorDetailActivity
import ui.BaseActivity

class EventSponsorActivity : BaseActivity() {

    /**
     * Kept in row order because the click listener indexes it by row position; in this class it is
     * filled only by loadSponsors.
     */
    val sponsors = ArrayList<EventSponsor>()
    val sponsorAdapter = SponsorAdapter(this, sponsors)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_sponsor)
        setActionBarTitle(this, getString(R.string.eventsponsorlist_title))

        findViewById<ListView>(ViewIds.listView)?.apply {
            adapter = sponsorAdapter
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                openSponsorDetail(sponsors[position])
            }
        }

        initLayout()
        loadSponsors()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) goBack()
        return super.onOptionsItemSelected(item)
    }

    // ---------- UI ----------
    private fun initLayout() {
        ThemeManager.applyActionBarStyle(this)
        ThemeManager.styleStandardBackground(findViewById(ViewIds.mainLayout))
    }

    // ---------- Data ----------
    private fun loadSponsors() {
        // With no current event or a null event key, nothing is requested or reported and the list
        // stays empty.
        ThemeManager.getCurrentEvent()?.eventKey?.let { eventKey ->
            clearActionBarSubtitle(this)
            WebApiClient.getEventSponsors(eventKey) { response ->
                resetActionBarIfAble(this)

                if (response.success) {
                    response.data?.let { data ->
                        val type = object : com.google.gson.reflect.TypeToken<ArrayList<EventSponsor>>() {}.type
                        // The reply data is turned back into a string and parsed as a sponsor
                        // list; a null result leaves the current rows untouched.
                        val result: ArrayList<EventSponsor>? = Gson().fromJson(data.toString(), type)

                        result?.let {
                            // Clearing before adding replaces the rows instead of appending, so a
                            // repeated load does not duplicate them.
                            sponsors.clear()
                            sponsors.addAll(it)
                            sponsorAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
            // This runs right after the request is issued, not in its callback, so the view is
            // counted whatever the reply turns out to be.
            StatReporter.reportEvent(ThemeManager.getCurrentEvent()?.eventKey, "Sponsors_Viewed", "1", null)
        }
    }

    private fun openSponsorDetail(sponsor: EventSponsor) {
        Intent(this, EventSponsorDetailActivity::class.java).apply {
            putExtra("sponsor", Gson().toJson(sponsor))
            startActivity(this)
        }
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }
}
