/*
 * Shows the resources of the current event in a list and opens a tapped one in the resource web
 * view screen. onCreate binds the adapter to the list view, styles the toolbar, then calls
 * loadResources. loadResources asks the web API for the current event key's resources, and its
 * callback refills the shared eventResources list and refreshes the adapter. A tap on an item with
 * a URL reports a stat and starts EventResourceWebViewActivity with that URL.
 */
package com.dornera.mainSDK.ui.activities.Event.EventResource

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import app.core.StatReporter
import app.core.ThemeManager
import app.events.ui.EventResourceAdapter
import app.events.ui.EventResourceListener
import app.ids.ViewIds
import app.network.WebApiClient
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventResource
import com.dornera.mainSDK.ui.activities.Event.EventResourceWebView.EventResourceWebViewActivity
import ui.BaseActivity

class EventResourceActivity : BaseActivity(), EventResourceListener {
    /**
     * The adapter is built over this same list, so the list must be changed in place and followed
     * by notifyDataSetChanged, not reassigned.
     */
    val eventResources = ArrayList<EventResource>()
    val adapter = EventResourceAdapter(eventResources, this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_resource)

        setActionBarTitle(getString(R.string.eventmaterials_title))

        findViewCached<ListView>(ViewIds.listView)?.adapter = adapter

        setupToolbar()

        loadResources()
    }
    private fun loadResources() {
        // With no current event or event key, this returns before the subtitle is cleared or the
        // API is called, and the list stays empty.
        val eventKey = ThemeManager.instance.getCurrentEvent()?.eventKey?:return
        clearActionBarSubtitle()

        WebApiClient.instance.getEventResources(eventKey) { response ->
            resetActionBarIfAble()
            // Clearing first means a failed response or unparsable data shows an empty list rather
            // than stale items; notifyDataSetChanged still runs in every case.
            eventResources.clear()
            StatReporter.reportEvent(
                eventKey,
                "Materials_Viewed",
                "1",
                null
            )

            if (response.success && response.data != null) {
                // The response data is turned back into a JSON string and parsed as a list; a null
                // parse result is skipped.
                val listData: ArrayList<EventResource>? = Gson().fromJson(
                    response.data.toString(),
                    object : TypeToken<ArrayList<EventResource?>?>() {}.type
                )
                if (listData != null) {
                    eventResources.addAll(listData)
                }
            }
            adapter.notifyDataSetChanged()
        }
    }
    override fun onResourceClick(resource: EventResource) {
        // Items with a null or empty URL do nothing: no stat and no navigation.
        if (!resource.resourceURL.isNullOrEmpty()) {
            val event = ThemeManager.instance.getCurrentEvent()
            StatReporter.reportEvent(
                event?.eventKey,
                "Material_Viewed",
                "1",
                resource.key
            )

            val intent = Intent(this, EventResourceWebViewActivity::class.java)
            // This key must match the extra that EventResourceWebViewActivity reads in onCreate.
            intent.putExtra("resourceURL", resource.resourceURL)
            startActivity(intent)
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
    }
    fun setupToolbar() {
        val tm = ThemeManager.instance
        tm.applyActionBarStyle(this)
        tm.styleStandardBackground(findViewCached<LinearLayout>(ViewIds.mainLayout))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) navigateBack()
        return super.onOptionsItemSelected(item)
    }


    // --- Caching Helper ---
    private val viewCache = mutableMapOf<Int, View>()
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        // A view is cached after its first successful lookup, and null results are not cached, so
        // later calls retry findViewById. The cast is unchecked, so T must match the real view
        // type.
        return (viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }) as T?
    }
}
