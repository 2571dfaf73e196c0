/*
 * Shows the sponsors of the current event in a list and opens a detail screen when one is tapped.
 * The adapter is built over the `sponsors` list, which `getLeaders` refills in place from the API
 * response parsed with Gson, then notifies the adapter. A tapped sponsor is handed to
 * `EventSponsorDetailActivity` as a JSON string under the "sponsor" extra.
 */
package com.dornera.mainSDK.activities.Event

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.AdapterView
import android.widget.ListView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.adapters.listadapters.SponsorListAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.EventHelper
import com.dornera.mainSDK.models.events.EventSponsor
import com.dornera.mainSDK.network.ApiClient

class EventSponsorActivity : SMActivity() {

    /**
     * The adapter wraps this same list instance, so the list must be changed in place and followed
     * by `notifyDataSetChanged` for rows to refresh.
     */
    val sponsors = ArrayList<EventSponsor>()
    val adapter =
        SponsorListAdapter(
            this,
            sponsors
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_sponsor)
        setActivityActionBar(findViewById(AppResources.ViewIds.toolbar), getString(R.string.eventsponsorlist_title), true)

        findViewById<ListView>(AppResources.ViewIds.lv)?.adapter = adapter
        // The row position indexes straight into `sponsors`, so the list and the adapter's rows
        // must stay one to one.
        findViewById<ListView>(AppResources.ViewIds.lv)?.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            sponsorPressed(sponsors[i])
        }

        customizeUI()

        getLeaders()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                android.R.id.home -> {
                    goBack()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun sponsorPressed(sponsor: EventSponsor) {
        // The "sponsor" key must match the key `EventSponsorDetailActivity` reads when it parses
        // the JSON back.
        startActivity(Intent(this, EventSponsorDetailActivity::class.java).putExtra("sponsor", Gson().toJson(sponsor)))
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    /*
     *  This method executes an API call to get the list of sponsors
     */

    private fun getLeaders() {
        // With no current event or no event key, nothing is loaded, no progress dialog appears and
        // no analytics event is sent.
        EventHelper.currentEvent()?.eventKey?.let { eventKey ->
            showMainProgressDialog()
            ApiClient.getSponsors(eventKey) { apiResponse ->
                removeMainProgressDialog()

                // The dialog is dismissed first in every case; on failure, null data or a null
                // parse, the current list is left unchanged.
                if (apiResponse.success) {
                    apiResponse.data?.let { data ->
                        Gson().fromJson<ArrayList<EventSponsor>>(data.toString(), object : TypeToken<java.util.ArrayList<EventSponsor>>() {}.type)?.let { theSponsors ->
                            sponsors.clear()
                            sponsors.addAll(theSponsors)
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }

            // This runs as soon as the request is issued, not in the callback, so it is logged
            // whether or not the load succeeds.
            AnalyticsTracker.track(EventHelper.currentEvent()?.eventKey, AnalyticsTracker.sponsorsScreenName(), "1", null)
        }
    }

    private fun customizeUI() {
        EventHelper.styleToolbar(findViewById(AppResources.ViewIds.toolbar), this)
        EventHelper.styleBackground(findViewById(AppResources.ViewIds.ll_background))
    }
}
