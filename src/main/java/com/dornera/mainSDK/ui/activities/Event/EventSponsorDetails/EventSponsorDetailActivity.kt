/*
 * Shows one sponsor, passed in from the sponsor list as a JSON string under the "sponsor" extra.
 * onCreate decodes it into sponsor, wires the more-info button and reports a view stat with the
 * sponsor's key. It then styles the views and fills them from sponsor. Without the extra, sponsor
 * stays null: the name and description show empty text and the more-info button is hidden.
 */
package com.dornera.mainSDK.ui.activities.Event.EventSponsorDetails

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.core.ThemeStyler
import app.core.StatReporter
import app.core.ThemeManager
import app.ids.ViewIds
import app.ui.setActionBarTitle
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventSponsor
import ui.BaseActivity

class EventSponsorDetailActivity : BaseActivity() {

    private var sponsor: EventSponsor? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_sponsor_detail)
        setActionBarTitle(this, getString(R.string.eventsponsordetail_title))

        // Restore sponsor object
        intent?.extras?.let { bundle ->
            if (bundle.containsKey("sponsor")) {
                val json = bundle.getString("sponsor")
                // Gson returns null for a null or empty string, so a present but empty extra also
                // leaves sponsor null.
                sponsor = Gson().fromJson(json, EventSponsor::class.java)
            }
        }

        // More info button click
        findViewById<Button>(ViewIds.moreInfoButton)?.setOnClickListener { openMoreInfo() }

        // Reported before the views are filled; the key argument is null when no sponsor was
        // decoded.
        StatReporter.reportEvent(
            ThemeManager.getCurrentEvent()?.eventKey,
            "Sponsor_Viewed",
            "1",
            sponsor?.key
        )

        initViews()
        populateViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) goBack()
        return super.onOptionsItemSelected(item)
    }

    // ---------- UI ----------
    private fun initViews() {
        ThemeManager.applyActionBarStyle(this)
        ThemeManager.styleStandardBackground(findViewById(ViewIds.mainLayout))
        ThemeManager.styleButton(findViewById(ViewIds.moreInfoButton))
        ThemeManager.styleTitleText(findViewById(ViewIds.detailsLabel))
        ThemeManager.styleSubtitleText(findViewById(ViewIds.descriptionLabel))
    }

    // ---------- Data ----------
    private fun openMoreInfo() {
        // Nothing happens when the URL is null; populateViews already hides the button when the
        // URL is null or empty.
        sponsor?.moreInfoURL?.let { url ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    private fun populateViews() {
        // Read once into a local so every view below uses the same value of the mutable field.
        val sp = sponsor

        // Load sponsor logo image
        ThemeManager.loadThemeImage(sp?.key, sp?.logoURL) { logoDrawable ->
            findViewById<ImageView>(ViewIds.logoImage)?.setImageDrawable(logoDrawable)
            findViewById<ImageView>(ViewIds.logoHeaderImage)?.setImageDrawable(logoDrawable)
            // Both images get the same drawable from the callback. The header is scaled after its
            // drawable is set, each time the callback fires.
            ThemeStyler.scaleImageToScreenWidth(findViewById(ViewIds.logoHeaderImage))
        }

        // Name
        findViewById<TextView>(ViewIds.nameLabel)?.text = sp?.name ?: ""

        // Labels
        findViewById<TextView>(ViewIds.detailsLabel)?.text = getString(R.string.general_details)

        // Description
        findViewById<TextView>(ViewIds.descriptionLabel)?.text = sp?.description ?: ""

        // Show/hide "More info" button
        val hasMoreInfo = !(sp?.moreInfoURL.isNullOrEmpty())
        // A null or empty moreInfoURL, for example "", hides the button with GONE, which also
        // frees its layout space; any other value shows it with the localized label.
        if (hasMoreInfo) {
            findViewById<Button>(ViewIds.moreInfoButton)?.setText(getString(R.string.general_moreinfo))
            findViewById<Button>(ViewIds.moreInfoButton)?.visibility = View.VISIBLE
        } else {
            findViewById<Button>(ViewIds.moreInfoButton)?.visibility = View.GONE
        }
    }
}
