/*
 * Lists downloadable resources for the current event. They are fetched from EventApi once in
 * onCreate into a list shared with EventResourceAdapter. When the user taps download on a resource
 * with a non-empty URL, the code records an analytics action and opens
 * EventResourceWebViewActivity with that URL.
 */
package com.dornera.mainSDK.activities.Event

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.adapters.listadapters.EventResourceAdapter
import com.dornera.mainSDK.adapters.listadapters.ResourceActionListener
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.EventHelper
import com.dornera.mainSDK.models.events.EventResource
import com.dornera.mainSDK.network.EventApi
import kotlinx.android.synthetic.main.activity_event_resource.*

class EventResourceActivity : SMActivity(), ResourceActionListener {

    val resources = ArrayList<EventResource>()
    // The adapter reads this same list, so it is refilled in place and then notified.
    val adapter = EventResourceAdapter(resources, this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_resource)
        setActivityActionBar(toolbar, getString(R.string.eventmaterials_title), true)

        lv?.adapter = adapter

        customizeUI()

        getEventResources()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == android.R.id.home) {
                goBack()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun downloadResourcePressed(resource: EventResource) {
        // A null or empty URL makes the tap do nothing, with no analytics and no navigation.
        if (resource.resourceURL != null && resource.resourceURL?.isNotEmpty()?: false) {

            AnalyticsTracker.trackAction(EventHelper.currentEvent()?.eventKey, AnalyticsTracker.resourceDownloadedAction(), "1", resource.key)

            val nextActivity = Intent(this, EventResourceWebViewActivity::class.java)
            nextActivity.putExtra("resourceURL", resource.resourceURL)
            startActivity(nextActivity)
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
    }

    private fun getEventResources() {

        // Without a current event no request is sent and the list stays empty.
        val eventKey = EventHelper.currentEvent()?.eventKey ?: return

        showMainProgressDialog()

        EventApi.getEventResources(eventKey) { response ->

            removeMainProgressDialog()

            // Cleared before success is checked, so a failed request leaves an empty list; the
            // viewed action below is recorded on every response.
            resources.clear()

            AnalyticsTracker.trackAction(eventKey, AnalyticsTracker.resourcesViewedAction(), "1", null)

            if (response.success) {

                val data = response.data

                if (data != null) {

                    // This local val shadows the field, which is why the field is reached as
                    // this.resources on the next line.
                    val resources = Gson().fromJson<ArrayList<EventResource>>(data.toString(), object : TypeToken<ArrayList<EventResource>>() {}.type)

                    resources?.let { this.resources.addAll(it) }
                }
            }

            // Runs on every path, including failure, so the cleared list is always shown.
            adapter.notifyDataSetChanged()
        }
    }

    fun customizeUI() {

        EventHelper.customizeToolbar(toolbar, this)
        EventHelper.customizeBackground(ll_background)
    }
}
