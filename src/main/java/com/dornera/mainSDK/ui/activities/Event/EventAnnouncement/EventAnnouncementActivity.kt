package com.dornera.mainSDK.ui.activities.Event.EventAnnouncement

import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ListView
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventAnnouncement
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.core.ThemeManager
import app.events2.EventAnnouncementAdapter
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import app.format.DateUtils.formatIsoAsMediumDateUtc
import app.ids.ViewIds
import app.network.WebApiClient
import ui.BaseActivity

/**
 * Displays event announcements in a ListView.
 * Fetches announcements from API, adds date headers, and sorts by priority.
 */
class EventAnnouncementActivity : BaseActivity() {
    
    private val announcements = ArrayList<EventAnnouncement>()
    /**
     * The adapter holds this same list, so changes to it show only after notifyDataSetChanged.
     */
    private val adapter = EventAnnouncementAdapter(this, announcements)
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.activity_event_announcement)
        
        setActionBarTitle(getString(R.string.eventannouncements_title))
        
        // Setup ListView with adapter
        findViewById<ListView>(ViewIds.listView)?.adapter = adapter
        
        // Setup banner from theme
        setupBanner()
        
        // Load announcements from API
        loadAnnouncements()
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateBack()
        }
        return super.onOptionsItemSelected(item)
    }
    
    private fun setupBanner() {
        val themeManager = ThemeManager
        themeManager.applyActionBarStyle(this)
        themeManager.styleStandardBackground(findViewById<LinearLayout>(ViewIds.rootLayout))
    }
    
    private fun loadAnnouncements() {
        val currentEvent = ThemeManager.getCurrentEvent()
        val eventKey = currentEvent?.eventKey
        if (eventKey != null) {
            this.clearActionBarSubtitle()
            WebApiClient.getEventAnnouncements(eventKey) { response: WebAPIResponse ->
                this.resetActionBarIfAble()
                
                if (response.success && response.data != null) {
                    val listType = AnnouncementListType().getType()
                    // Gson yields null for a JSON null body; in that case the list shown is left
                    // as it was.
                    val list: ArrayList<EventAnnouncement>? = Gson().fromJson(response.data.toString(), listType)
                    list?.let { this.showAnnouncements(it) }
                }
            }
        }
    }
    
    private fun showAnnouncements(list: ArrayList<EventAnnouncement>) {
        // Headers are rebuilt each time, so clearing first keeps a reload from duplicating rows.
        announcements.clear()
        
        // Sort by the combined priority severity
        list.sortWith { o1: EventAnnouncement, o2: EventAnnouncement ->
            compareByPriority(o1, o2)
        }
        
        // Group by date
        for (announcement in list) {
            // Add as ITEM
            announcement.announcementItem = EventAnnouncement.AnnouncementItem.ITEM
            
            // Check if we need a date header
            if (!announcement.startDate.isNullOrEmpty()) {
                // A header is a bare EventAnnouncement marked HEADER, with the formatted start
                // date held in its title.
                val dateHeader = EventAnnouncement()
                dateHeader.announcementItem = EventAnnouncement.AnnouncementItem.HEADER
                dateHeader.title = formatIsoAsMediumDateUtc(announcement.startDate)
                
                // Check if the latest date header is this one
                var headerExists = false
                // Headers are matched by formatted text, so two start times on the same UTC day
                // share one header. This scan is linear in the rows built so far.
                for (existing in announcements) {
                    if (existing.announcementItem == EventAnnouncement.AnnouncementItem.HEADER) {
                        headerExists = existing.title != null && existing.title == dateHeader.title
                    }
                }
                
                // A header goes in whenever the date differs from the latest header, so an item
                // sorted below other dates gets its own header again.
                if (!headerExists) {
                    announcements.add(dateHeader)
                }
            }
            
            announcements.add(announcement)
        }
        
        adapter.notifyDataSetChanged()
    }
    
    /**
     * Compare announcements by priority.
     * The more severe announcement comes first (missing priorities count as 0).
     */
    private fun compareByPriority(a: EventAnnouncement, b: EventAnnouncement): Int {
        val severityA = a.priority?.severity ?: 0
        val severityB = b.priority?.severity ?: 0
        
        // The sign depends on the sum, not the difference: severities 2 and 1 give 3 whichever way
        // round they are passed, so with non-negative severities the result is never negative.
        return severityB - severityA
    }
}
