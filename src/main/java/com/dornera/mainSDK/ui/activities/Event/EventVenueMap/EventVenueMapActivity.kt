/*
 * Shows an event's venue map: a list of venue sections beside a web view that displays the
 * selected section's map image URL. On create it sets up the toolbar, web view and list, styles
 * them, and starts loading the venue for ThemeManager's current event. It also reports a view
 * statistic. The loaded sections are sorted by sortOrder and copied into the list shared with
 * VenueSectionAdapter, and the first one is shown at once. Later taps arrive through
 * onSectionSelected, which sets the toolbar title and loads that section's map.
 * clearActionBarSubtitle runs before each load, and resetActionBarIfAble runs when a page finishes
 * or the venue response arrives.
 */
package com.dornera.mainSDK.ui.activities.Event.EventVenueMap

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ListView
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import app.core.StatReporter
import app.core.ThemeManager
import app.format.WebViewConfigurator
import app.ids.ViewIds
import app.network.WebApiClient
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.venues.VenueSectionAdapter
import app.venues.VenueSectionListener
import com.dornera.mainSDK.data.models.events.EventVenue
import com.dornera.mainSDK.data.models.events.EventVenueSection
import ui.BaseActivity

class EventVenueMapActivity : BaseActivity(), VenueSectionListener {
    var venue: EventVenue? = null
    var venueSections: ArrayList<EventVenueSection> = ArrayList<EventVenueSection>()
    /**
     * The adapter holds this same list instance, so getEventVenue must clear and refill it in
     * place, not replace it, for notifyDataSetChanged to show the new sections.
     */
    var adapter = VenueSectionAdapter(this, venueSections, this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_venue_map)

        val toolBar: Toolbar? = findViewById(ViewIds.toolbar)
        setToolbar(toolBar); supportActionBar?.apply { title = ""; setDisplayHomeAsUpEnabled(true) }

        val webView: WebView = findViewById(ViewIds.wv)
        WebViewConfigurator.configure(webView, true)

        // This is the same view as webView, looked up again; only the chrome client is set through
        // it.
        val wv = findViewById<WebView>(ViewIds.wv)
        wv?.setWebChromeClient(WebChromeClient())

       // Restoring the action bar when the page finishes pairs with the clearActionBarSubtitle
       // call made before each loadUrl.
       webView?.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                resetActionBarIfAble()
            }
        })

        val lv = findViewById<ListView>(ViewIds.lv)
        lv?.adapter = adapter


        customizeUI()
        getEventVenue()
        val event = ThemeManager.currentEvent
        StatReporter.reportEvent(event?.eventKey,
                    "Venue_Map_Viewed","1",null)


    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == android.R.id.home) {
                // The event still goes to super after goBack, and the method returns super's
                // result rather than true.
                goBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onSectionSelected(venueSection: EventVenueSection) {
        venueSection.name?.let {
            supportActionBar?.title = it
        }

        venueSection.mapImageURL?.let {
            // An empty URL keeps the current map and subtitle, though the title above is still
            // updated.
            if (it.isNotEmpty()) {
                clearActionBarSubtitle()
                val webView: WebView? = findViewById(ViewIds.wv)
                webView?.let {
                    it.loadUrl(venueSection.mapImageURL)
                }
            }
        }


    }

    fun getEventVenue() {
        val event = ThemeManager.currentEvent
        event?.let {
            if (it.eventKey != null) {
                clearActionBarSubtitle()

                // resetActionBarIfAble runs first in the callback, so the subtitle cleared above
                // comes back even when the request fails or returns no data.
                WebApiClient.getEventVenue(it.eventKey!!) { response ->
                    resetActionBarIfAble()
                    if (response.success) {
                        response.data?.let {
                            // The raw response data is turned into a string and parsed by Gson
                            // into an EventVenue, which is kept in the venue field.
                            venue = Gson().fromJson<EventVenue>(it.toString(), EventVenue::class.java)
                            venue?.let { foundVenue ->
                                foundVenue.venueSections.sortWith(compareBy { it.sortOrder })
                                venueSections.clear()
                                // Clearing and then adding keeps the list instance the adapter was
                                // built with.
                                venueSections.addAll(foundVenue.venueSections)
                                adapter.notifyDataSetChanged()
                                ThemeManager.styleStandardBackground(findViewById<ListView>(ViewIds.lv))

                                // The section with the lowest sortOrder is shown without waiting
                                // for a tap. An empty list leaves the title and web view
                                // unchanged.
                                if (foundVenue.venueSections.isNotEmpty()) {
                                    foundVenue.venueSections.get(0).name?.let {
                                        supportActionBar?.title = it
                                    }
                                    foundVenue.venueSections.get(0).mapImageURL?.let { mapImageURL ->
                                        clearActionBarSubtitle()
                                        val webView: WebView? = findViewById(ViewIds.wv)
                                        webView?.let {
                                            it.loadUrl(mapImageURL)
                                        }
                                    }
                                }
                            }


                        }
                    }
                }
            }


        }
    }

    /**
     * The toolbar, the background layout and the list each get theme styling; the list is styled
     * again once the venue data arrives.
     */
    fun customizeUI() {
        val toolBar: Toolbar? = findViewById(ViewIds.toolbar)
        ThemeManager.styleToolbar(this, toolBar)
        val content: LinearLayout? = findViewById(ViewIds.ll_background)
        ThemeManager.styleStandardBackground(content)
        val lv = findViewById<ListView>(ViewIds.lv)
        ThemeManager.styleStandardBackground(lv)

    }
}
