/*
 * Shows the details of one sponsor: logo, name, description and an optional "more info" link
 * button. `onCreate` rebuilds the sponsor from the JSON "sponsor" extra, wires the button, sends
 * an analytics event with the sponsor key, applies event styling and then fills the views in
 * `updateUI`. If the extra is missing, `sponsor` stays null; the text views are set to empty
 * strings, the button is hidden and the logo load gets null key and URL.
 */
package com.dornera.mainSDK.activities.Event

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.EventHelper
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.events.EventSponsor

class EventSponsorDetailActivity : SMActivity() {

    /**
     * Null when the intent carries no "sponsor" extra; every later read goes through safe calls,
     * so a missing sponsor gives an empty screen.
     */
    var sponsor: EventSponsor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_sponsor_detail)
        setActivityActionBar(findViewById(AppResources.ViewIds.toolbar), getString(R.string.eventsponsordetail_title), true)

        intent?.let {
            val extras = it.extras
            if (extras != null) {
                if (extras.containsKey("sponsor")) {
                    // The key must match the one `EventSponsorActivity` writes.
                    sponsor = Gson().fromJson(extras.getString("sponsor"), EventSponsor::class.java)
                }
            }
        }

        // The listener is attached even when `updateUI` later hides the button, since the handler
        // checks for a missing URL itself.
        findViewById<Button>(AppResources.ViewIds.btn_moreinfo)?.setOnClickListener { moreInfoPressed() }

        // Runs before the views are filled; the last argument is null when no sponsor was passed.
        AnalyticsTracker.track(EventHelper.currentEvent()?.eventKey, AnalyticsTracker.sponsorDetailScreenName(), "1", sponsor?.key)

        customizeUI()

        updateUI()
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

    private fun moreInfoPressed() {
        sponsor?.let {
            // Only null is checked here; an empty URL cannot reach this point because `updateUI`
            // hides the button for it.
            it.moreInfoURL?.let { url ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }

    private fun customizeUI() {
        EventHelper.styleToolbar(findViewById(AppResources.ViewIds.toolbar), this)
        EventHelper.styleBackground(findViewById(AppResources.ViewIds.ll_background))
        EventHelper.styleButton(findViewById(AppResources.ViewIds.btn_moreinfo))
        EventHelper.styleTitle(findViewById(AppResources.ViewIds.tv_title))
        EventHelper.styleDescription(findViewById(AppResources.ViewIds.tv_description))
    }

    private fun updateUI() {
        /*
         *  Load sponsor logo and background
         */
        EventHelper.loadSponsorLogo(sponsor?.key, sponsor?.logoURL, {
            // The one loaded drawable is used for both the logo and the background image.
            findViewById<ImageView>(AppResources.ViewIds.img_logo)?.setImageDrawable(it)
            findViewById<ImageView>(AppResources.ViewIds.img_background)?.setImageDrawable(it)

            // `styleImage` is called after the drawable is set, inside the load callback.
            ViewStyler.styleImage(findViewById(AppResources.ViewIds.img_background))
        })

        /*
         *  Load sponsor name
         */
        findViewById<TextView>(AppResources.ViewIds.tv_header)?.text = sponsor?.name ?: ""

        /*
         *  Load section title
         */
        findViewById<TextView>(AppResources.ViewIds.tv_title)?.text = getString(R.string.general_details)

        /*
         *  Load sponsor description
         */
        findViewById<TextView>(AppResources.ViewIds.tv_description)?.text = sponsor?.description ?: ""

        /*
         *  Show the more info button only if the sponsor has a URL
         */
        if (sponsor?.moreInfoURL?.isNotEmpty() == true) {
            // The button text is set only in the visible case.
            findViewById<Button>(AppResources.ViewIds.btn_moreinfo)?.text = getString(R.string.general_moreinfo)
            findViewById<Button>(AppResources.ViewIds.btn_moreinfo)?.visibility = View.VISIBLE
        } else {
            // `GONE` rather than `INVISIBLE`, so the hidden button takes no layout space; a null
            // or empty URL both end here.
            findViewById<Button>(AppResources.ViewIds.btn_moreinfo)?.visibility = View.GONE
        }
    }
}
