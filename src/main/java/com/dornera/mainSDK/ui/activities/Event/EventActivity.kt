/*
 * Builds the event home screen: a themed "happening now" header, a live-video button and a paged
 * grid of dashboard tiles. onCreate fills the header, applies theme colours and starts the session
 * and my-events requests, while onResume rechecks the live stream each time the screen returns.
 * buildDashboardItems turns enabled theme features and the event's menu actions into pages in
 * dashboardPages, which DashboardPagerAdapter reads. Session results are kept in agendaSessions
 * for the header text and for the happening-now screen. Each network callback parses JSON with
 * Gson, prints any exception and leaves the screen as it was.
 */
package com.dornera.mainSDK.ui.activities.Event

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import ui.BaseActivity

import app.core.ContactApi
import app.core.ThemeManager
import app.core.ThemeStyler
import app.event.dashboard.EventDashboardFragment
import app.ids.ViewIds
import app.network.WebApiClient

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.TalteTix
import com.dornera.mainSDK.data.models.events.EventAnnouncement
import com.dornera.mainSDK.data.models.events.EventDashboardItem
import com.dornera.mainSDK.data.models.events.EventDashboardItemType
import com.dornera.mainSDK.data.models.events.EventMenuAction
import com.dornera.mainSDK.data.models.jmobile.events.MyEvent
import com.dornera.mainSDK.ui.activities.Event.TalteTixLiveVideo.TalteTixLiveVideoActivity
import com.dornera.mainSDK.ui.activities.Event.EventHappeningNow.EventHappeningNowActivity

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

class EventActivity : BaseActivity() {
    /**
     * Created when the activity is constructed and bound to the pager in setupHappeningNowHeader;
     * it reads dashboardPages on every call, so each change to that list must be followed by
     * notifyDataSetChanged.
     */
    private val pagerAdapter = DashboardPagerAdapter(supportFragmentManager)
    /**
     * One inner list per pager page. All feature tiles sit together in the first page, which is
     * why loadAnnouncementBadge only searches index 0.
     */
    private val dashboardPages = ArrayList<ArrayList<EventDashboardItem>>()
    /**
     * Filled only by loadSessions; its first entry's name is the header's session text, and the
     * whole list is sent to the happening-now screen.
     */
    private val agendaSessions = ArrayList<TalteTix>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)

        findViewById<Toolbar>(ViewIds.toolbar)?.title = ""
        findViewById<TextView>(ViewIds.happeningNowSession)?.setOnClickListener { openHappeningNow() }

        // The header is set up before loadSessions starts, so it first shows the "no sessions"
        // text until the session callback replaces it.
        setupHappeningNowHeader()
        applyThemeColors()
        loadSessions()
        loadMyEvents()
        findViewById<TextView>(ViewIds.watchLiveButton)?.text = "Watch Live"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow closes the activity, and the item is still handed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume rather than once, so the live button follows the stream state after
        // returning from another screen.
        loadVideoStreamStatus()
    }

    private fun setupHappeningNowHeader() {
        findViewById<TextView>(ViewIds.happeningNowTitle)?.text= getString(R.string.eventdashboard_happeningnow)
        findViewById<TextView>(ViewIds.watchLiveButton)?.text = "Watch Live"
        // Shows today's device date, for example "Mar 5, 2024", not a date taken from the event.
        findViewById<TextView>(ViewIds.happeningNowDate)?.text = SimpleDateFormat("MMM d, yyyy").format(Date())
        findViewById<TextView>(ViewIds.happeningNowSession)?.text = getString(R.string.eventdashboard_nosessions)
        findViewById<ViewPager>(ViewIds.dashboardPager)?.adapter = pagerAdapter
        ThemeManager.loadThemeImageByKey(ThemeManager.eventLogoKey) { drawable ->
            findViewById<ImageView>(ViewIds.eventLogoImage)?.setImageDrawable(drawable)
        }
        // The first session's name replaces the placeholder only when that name is non-null.
        if (!agendaSessions.isEmpty()) agendaSessions[0].name?.let { findViewById<TextView>(ViewIds.happeningNowSession)?.text = it }
        buildDashboardItems()
    }

    private fun applyThemeColors() {
        // The background is scaled only inside the callback, after its drawable has been set,
        // because the scaling works on the image already in the view.
        ThemeManager.loadThemeImageByKey(ThemeManager.backgroundKey) { drawable ->
            findViewById<ImageView>(ViewIds.eventBackgroundImage)?.setImageDrawable(drawable)
            ThemeStyler.scaleImageToScreenWidth(findViewById<ImageView>(ViewIds.eventBackgroundImage))
        }
        ThemeManager.styleToolbar(this, findViewById<Toolbar>(ViewIds.toolbar))
        findViewById<TextView>(ViewIds.happeningNowTitle)?.setTextColor(ThemeManager.getThemeColor("color_happeningnowtext"))
        findViewById<TextView>(ViewIds.happeningNowDate)?.setTextColor(ThemeManager.getThemeColor("color_happeningnowtext"))
        findViewById<TextView>(ViewIds.happeningNowSession)?.setTextColor(ThemeManager.getThemeColor("color_happeningnowtext"))
        findViewById<LinearLayout>(ViewIds.happeningNowLayout)?.setBackgroundColor(ThemeManager.getThemeColor("color_happeningnowbackground"))
    }

    private fun loadSessions() {
        // Without a current event no request is sent, and the header keeps its "no sessions" text.
        val eventKey = ThemeManager.getCurrentEvent()?.eventKey ?: return
        WebApiClient.getCurrentAgendaItems(eventKey) { response ->
            agendaSessions!!.clear()
            if (response.success && response.data != null) {
                try {
                    val json = response.data.toString()
                    // The TypeToken keeps the generic element type so Gson builds TalteTix objects
                    // rather than maps.
                    val list = Gson().fromJson<ArrayList<TalteTix>>(json, object : TypeToken<ArrayList<TalteTix?>?>() {}.getType())
                    if (list != null) {
                        agendaSessions!!.clear()
                        agendaSessions!!.addAll(list)
                        if (!agendaSessions!!.isEmpty()) agendaSessions!![0].name?.let { findViewById<TextView>(ViewIds.happeningNowSession)?.text = it }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun loadVideoStreamStatus() {
        val eventKey = ThemeManager.getCurrentEvent()?.eventKey ?: ""
        WebApiClient.getEventLiveAgendaItem(eventKey) { response ->
            findViewById<TextView>(ViewIds.watchLiveButton)?.visibility = View.GONE
            if (response.success && response.data != null) {
                try {
                    val json = response.data.toString()
                    val agendaItem: TalteTix = Gson().fromJson(json, TalteTix::class.java)
                    if (agendaItem.isVideoStreamLive()) {
                        findViewById<TextView>(ViewIds.watchLiveButton)?.visibility = View.VISIBLE
                        // The click handler captures this response's agenda item, so each refresh
                        // rebinds the button to the latest live item.
                        findViewById<TextView>(ViewIds.watchLiveButton)?.setOnClickListener { startAgendaLiveVideo(agendaItem) }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun startAgendaLiveVideo(agenda: TalteTix) {
        val bundle = Bundle()
        try {
            // The agenda item travels as a JSON string under the "agenda" key; if serialisation
            // throws, the video screen still starts, just without that extra.
            bundle.putString("agenda", Gson().toJson(agenda))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val intent = Intent(this, TalteTixLiveVideoActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        this.overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    private fun loadMyEvents() {
        WebApiClient.getMyEvents { response ->
            if (response.success && response.data != null) {
                try {
                    val json = response.data.toString()
                    val list = Gson().fromJson<ArrayList<MyEvent>>(json, object : TypeToken<ArrayList<MyEvent?>?>() {}.getType())
                    // The parsed list is handed to ContactApi for storage; this screen does not
                    // read it.
                    ContactApi.saveMyEvents(list)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun buildDashboardItems() {
        // Pages are rebuilt from scratch, so calling this again replaces every page rather than
        // appending to them.
        dashboardPages.clear()
        val items = ArrayList<EventDashboardItem>()

        // Feature tiles are added in a fixed order, and each appears only when the theme enables
        // its feature flag.
        if (ThemeManager.hasFeature("feature_agenda")) {
            val item = EventDashboardItem()
            item.itemType = EventDashboardItemType.AGENDA
            item.title = getString(R.string.event_agenda)
            item.imageURL = ThemeManager.getThemeImageValue(ThemeManager.agendaKey)
            items.add(item)
        }
        if (ThemeManager.hasFeature("feature_myschedule")) {
            val item = EventDashboardItem()
            item.itemType = EventDashboardItemType.MY_SCHEDULE
            item.title = getString(R.string.event_myschedule)
            item.imageURL = ThemeManager.getThemeImageValue(ThemeManager.myScheduleKey)
            items.add(item)
        }
        if (ThemeManager.hasFeature("feature_speakers")) {
            val item = EventDashboardItem()
            item.itemType = EventDashboardItemType.SPEAKERS
            item.title = getString(R.string.event_speakers)
            item.imageURL = ThemeManager.getThemeImageValue(ThemeManager.speakersKey)
            items.add(item)
        }
        if (ThemeManager.hasFeature("feature_venuemap")) {
            val item = EventDashboardItem()
            item.itemType = EventDashboardItemType.VENUE_MAP
            item.title = getString(R.string.event_venuemap)
            item.imageURL = ThemeManager.getThemeImageValue(ThemeManager.venueMapKey)
            items.add(item)
        }
        if (ThemeManager.hasFeature("feature_resources")) {
            val item = EventDashboardItem()
            item.itemType = EventDashboardItemType.MATERIALS
            item.title = getString(R.string.event_materials)
            item.imageURL = ThemeManager.getThemeImageValue(ThemeManager.resourcesKey)
            items.add(item)
        }
        if (ThemeManager.hasFeature("feature_pollsandsurveys")) {
            val item = EventDashboardItem()
            item.itemType = EventDashboardItemType.SURVEYS_POLLS
            item.title = getString(R.string.event_surveysandpolls)
            item.imageURL = ThemeManager.getThemeImageValue(ThemeManager.pollsAndSurveysKey)
            items.add(item)
        }
        if (ThemeManager.hasFeature("feature_announcements")) {
            val item = EventDashboardItem()
            item.itemType = EventDashboardItemType.ANNOUNCEMENTS
            item.title = getString(R.string.event_announcements)
            item.imageURL = ThemeManager.getThemeImageValue(ThemeManager.announcementsKey)
            items.add(item)
        }
        if (ThemeManager.hasFeature("feature_sponsors")) {
            val item = EventDashboardItem()
            item.itemType = EventDashboardItemType.SPONSORS
            item.title = getString(R.string.event_sponsors)
            item.imageURL = ThemeManager.getThemeImageValue(ThemeManager.sponsorsKey)
            items.add(item)
        }
        if (ThemeManager.hasFeature("feature_ticket")) {
            val item = EventDashboardItem()
            item.itemType = EventDashboardItemType.TICKET
            item.title = "Ticket"
            item.imageURL = ThemeManager.getThemeImageValue(ThemeManager.ticketKey)
            items.add(item)
        }
        if (ThemeManager.hasFeature("feature_qr")) {
            val item = EventDashboardItem()
            item.itemType = EventDashboardItemType.QR
            item.title = "QR"
            item.imageURL = ThemeManager.getThemeImageValue(ThemeManager.qrKey)
            items.add(item)
        }

        val menuActions = ArrayList<EventMenuAction>()
        val event = ThemeManager.getCurrentEvent()
        // Menu actions come only from the current event's theme; with no event or no theme the
        // dashboard holds only feature tiles.
        if (event?.theme != null) {
            menuActions.addAll(event.theme!!.menuActions)
        }

        if (!menuActions.isEmpty()) {
            // Menu actions fill the first page up to nine tiles, then spill onto further pages of nine
            var currentPageItems = ArrayList<EventDashboardItem>()
            // When the features alone fill nine or more tiles, that list becomes the first page as
            // it is, and every menu action goes to later pages.
            if (items.size >= 9) dashboardPages.add(items)
            for (j in menuActions!!.indices) {
                val menuAction = menuActions[j]
                val item = EventDashboardItem()
                item.itemType = EventDashboardItemType.MENU_ACTIONS
                item.title = menuAction.title
                item.imageURL = menuAction.iconURL
                item.externalURL = menuAction.externalURL
                // Example: with 7 feature tiles and 5 menu actions, the first two actions bring
                // the first page to 9 and it is added; the other three go into currentPageItems,
                // and at the last action that partial page of 3 is added, giving 2 pages.
                if (items.size < 9) {
                    items.add(item)
                    if (items.size == 9) dashboardPages!!.add(items)
                    else if (j == menuActions!!.size - 1) dashboardPages.add(items)
                } else {
                    if (currentPageItems!!.size < 9) {
                        currentPageItems!!.add(item)
                        if (currentPageItems!!.size == 9) {
                            // currentPageItems is cleared and reused for the next page, so each added
                            // page needs its own list or every page would end up empty.
                            val cloneList: ArrayList<EventDashboardItem> = ArrayList<EventDashboardItem>(currentPageItems)
                            Collections.copy(cloneList, currentPageItems)
                            dashboardPages.add(cloneList)
                            currentPageItems!!.clear()
                        } else if (j == menuActions!!.size - 1) {
                            val cloneList: ArrayList<EventDashboardItem> = ArrayList<EventDashboardItem>(currentPageItems)
                            Collections.copy(cloneList, currentPageItems)
                            dashboardPages.add(cloneList)
                            currentPageItems!!.clear()
                        }
                    }
                }
            }
        } else dashboardPages.add(items)

        pagerAdapter.notifyDataSetChanged()
        // Requested after the pages exist, because the callback looks up the announcements tile in
        // the first page.
        loadAnnouncementBadge()
    }

    private fun loadAnnouncementBadge() {
        val eventKey = ThemeManager.getCurrentEvent()?.eventKey ?: return
        WebApiClient.getEventAnnouncements(eventKey) { response ->
            if (response.success && response.data != null) {
                try {
                    val json = response.data.toString()
                    var announcements: ArrayList<EventAnnouncement>? = Gson().fromJson<ArrayList<EventAnnouncement>>(json, object : TypeToken<ArrayList<EventAnnouncement?>?>() {}.getType())
                    // A null parse result counts as zero announcements, so the badge is set to 0
                    // rather than left as it was.
                    if (announcements == null) announcements = ArrayList()
                    // Only the first page is scanned because every feature tile, announcements
                    // included, is always placed in that page.
                    for (item: EventDashboardItem? in dashboardPages[0]) {
                        if (item!!.itemType == EventDashboardItemType.ANNOUNCEMENTS) {
                            // The badge shows the total number of announcements returned, for
                            // example 4 for a four-item list.
                            item.badgeCounter = announcements.size
                            pagerAdapter.notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun openHappeningNow() {
        // Nothing happens while no sessions are loaded, so a tap before the session response
        // arrives, or after a failed one, is ignored.
        if (!agendaSessions.isEmpty()) {
            val intent = Intent(this, EventHappeningNowActivity::class.java)
            // The full session list is passed as JSON under "currentSessions", not just the first
            // session shown in the header.
            intent.putExtra("currentSessions", Gson().toJson(agendaSessions))
            startActivity(intent)
            this@EventActivity.overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
    }

    private inner class DashboardPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(i: Int): EventDashboardFragment {
            // A new fragment is built from the page's current list each time, so after
            // notifyDataSetChanged pages show rebuilt contents and badge counts.
            val pageItems = dashboardPages!![i]
            return EventDashboardFragment.newInstance(pageItems)
        }

        override fun getCount(): Int {
            // The page count is read live from dashboardPages, so it changes as soon as
            // buildDashboardItems adds pages.
            return dashboardPages!!.size
        }

        override fun getItemPosition(any: Any): Int {
            // POSITION_NONE: pages are rebuilt whenever the dashboard changes
            return -2
        }
    }
}
