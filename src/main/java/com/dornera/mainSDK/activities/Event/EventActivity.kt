/*
 * Shows an event dashboard: a header with today's date and the name of the first current agenda
 * session, above a ViewPager whose pages each show a list of dashboard tiles. onCreate fills the
 * header and builds the tile pages, applies theme colors and images, then asynchronously loads the
 * current agendas. Building the pages fills dashboardItems from enabled feature flags and the
 * event theme's menu actions, then requests announcements to set a badge count on the first page.
 * The pager adapter reads dashboardItems directly, so every rebuild must end with
 * notifyDataSetChanged. Tapping the header opens EventHappeningNowActivity only after agendas have
 * loaded.
 */
package com.dornera.mainSDK.activities.Event

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.EventHelper
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.fragments.Event.EventDashboardFragment
import com.dornera.mainSDK.models.events.TalteTix
import com.dornera.mainSDK.models.events.EventAnnouncement
import com.dornera.mainSDK.models.events.EventDashboardItem
import com.dornera.mainSDK.models.events.EventDashboardItemType
import com.dornera.mainSDK.models.events.EventMenuAction
import com.dornera.mainSDK.network.ApiClient

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date

class EventActivity : SMActivity() {

    /**
     * Single adapter shared by updateUI, populateDashboardItems and getEventAnnouncements; its
     * page count always equals dashboardItems.size.
     */
    private val viewPagerAdapter = EventPagerAdapter(supportFragmentManager)
    /**
     * One inner list per pager page; after populateDashboardItems this always holds at least one
     * page, which getEventAnnouncements relies on when it reads index 0.
     */
    val dashboardItems = ArrayList<ArrayList<EventDashboardItem>>()
    /**
     * Sessions from the latest fetchCurrentAgendas response; element 0 supplies the header text
     * and the whole list is passed on when the header is tapped.
     */
    val agendas = ArrayList<TalteTix>()

    /**
     * updateUI runs before getCurrentAgendaItems so the "no sessions" placeholder is shown first
     * and the fetch callback can overwrite it later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.jeunesseglobal.JMobile.R.layout.activity_event)

        setActivityActionBar(findViewById(com.jeunesseglobal.JMobile.R.id.toolbar), "", true)

        // Until agendas has loaded, currentSessionsPressed ignores the tap.
        findViewById<RelativeLayout>(AppResources.ViewIds.rl_happening_now)?.setOnClickListener { v ->
            currentSessionsPressed()
        }

        updateUI()
        customizeUI()
        getCurrentAgendaItems()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Home finishes the activity, yet the item is still handed to the superclass and its
        // result is returned.
        when (item?.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Serializes agendas to JSON under the "currentSessions" extra; the next activity receives a
     * copy as a string rather than the list itself.
     */
    private fun currentSessionsPressed() {
        if (agendas.isNotEmpty()) {
            val intent = Intent(this@EventActivity, EventHappeningNowActivity::class.java)
            intent.putExtra("currentSessions", Gson().toJson(agendas))
            startActivity(intent)
            overridePendingTransition(com.jeunesseglobal.JMobile.R.anim.forward, com.jeunesseglobal.JMobile.R.anim.forward2)
        }
    }

    /**
     * Does nothing without an upcoming event key; on success the response data's string form is
     * parsed as JSON, with a null parse treated as an empty list so the badge becomes 0.
     */
    private fun getEventAnnouncements() {
        val event = EventHelper.getUpcomingEvent()
        event?.eventKey?.let { eventKey ->
            ApiClient.fetchEventAnnouncements(eventKey) { response ->
                if (response.success) {
                    response.data?.apply {
                        val eventAnnouncementsRaw = Gson().fromJson<ArrayList<EventAnnouncement>?>(this.toString(), object : TypeToken<ArrayList<EventAnnouncement>?>() {}.type) ?: ArrayList()
                        // Only first-page tiles are searched; with the announcements feature
                        // disabled no tile matches and nothing changes.
                        for (dashboardItem in dashboardItems[0]) {
                            if (dashboardItem.itemType == EventDashboardItemType.ANNOUNCEMENTS) {
                                dashboardItem.badgeCounter = eventAnnouncementsRaw.size
                                viewPagerAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Any response clears agendas, so a failed call disables the header click while the header
     * keeps its previous text.
     */
    private fun getCurrentAgendaItems() {

        // Local helper that shadows the member updateUI; it only rewrites the session text and
        // does not rebuild the pages.
        fun updateUI () {
            if (agendas.isNotEmpty()) {
                agendas[0].name?.let { agendaName ->
                    findViewById<TextView>(AppResources.ViewIds.tv_current_sessions)?.text = agendaName
                }
            }
        }
        val event = EventHelper.getUpcomingEvent()
        event?.eventKey?.let { eventKey ->
            ApiClient.fetchCurrentAgendas(eventKey) { response ->
                agendas.clear()
                if (response.success) {
                    response.data?.apply {
                        // A null parse leaves agendas empty and the header text unchanged.
                        val eventAgendas = Gson().fromJson<ArrayList<TalteTix>?>(this.toString(), object : TypeToken<ArrayList<TalteTix>?>() {}.type)
                        eventAgendas?.let {
                            agendas.clear()
                            agendas.addAll(it)
                            updateUI()
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the header to its placeholder, sets the date, reattaches the adapter and loads the
     * logo, then rebuilds every dashboard page.
     */
    fun updateUI() {
        findViewById<TextView>(AppResources.ViewIds.tv_now)?.text = getString(R.string.eventdashboard_happeningnow)

        // Pattern gives an abbreviated month, an unpadded day and a four-digit year in the default
        // locale.
        val dateFormmater = SimpleDateFormat("MMM d, yyyy")
        val dateNow = dateFormmater.format(Date())
        findViewById<TextView>(AppResources.ViewIds.tv_date)?.text = dateNow

        findViewById<TextView>(AppResources.ViewIds.tv_current_sessions)?.text = getString(R.string.eventdashboard_nosessions)

        findViewById<ViewPager>(AppResources.ViewIds.vp)?.adapter = viewPagerAdapter

        EventHelper.loadImage(EventHelper.logoImage()) { drawable ->
            findViewById<ImageView>(AppResources.ViewIds.img_logo)?.setImageDrawable(drawable)
        }

        // Overrides the placeholder set above when agendas were already loaded, so calling
        // updateUI again keeps the current session name.
        if (agendas.isNotEmpty()) {
            agendas[0].name?.let { agendaName ->
                findViewById<TextView>(AppResources.ViewIds.tv_current_sessions)?.text = agendaName
            }
        }

        populateDashboardItems()
    }

    /**
     * Applies images and colors from the event theme; it is independent of updateUI and can run in
     * either order.
     */
    fun customizeUI() {

        // Styling is applied inside the callback, so it only runs once the background drawable has
        // arrived.
        EventHelper.loadImage(EventHelper.backgroundImage()) { drawable ->
            findViewById<ImageView>(AppResources.ViewIds.img_background)?.setImageDrawable(drawable)
            ViewStyler.styleImage(findViewById<ImageView>(AppResources.ViewIds.img_background))
        }
        EventHelper.styleToolbar(findViewById<Toolbar>(AppResources.ViewIds.toolbar), this)

        findViewById<TextView>(AppResources.ViewIds.tv_now)?.setTextColor(EventHelper.colorFor("color_happeningnowtext"))
        findViewById<TextView>(AppResources.ViewIds.tv_date)?.setTextColor(EventHelper.colorFor("color_happeningnowtext"))
        findViewById<TextView>(AppResources.ViewIds.tv_current_sessions)?.setTextColor(EventHelper.colorFor("color_happeningnowtext"))
        findViewById<LinearLayout>(AppResources.ViewIds.ll_current_sessions)?.setBackgroundColor(EventHelper.colorFor("color_happeningnowbackground"))
    }

    /**
     * Clears and rebuilds dashboardItems, adding feature tiles in a fixed order; at most eight are
     * possible, so the first page starts below nine.
     */
    private fun populateDashboardItems() {

        dashboardItems.clear()

        val newItems = ArrayList<EventDashboardItem>()

        if (EventHelper.isFeatureEnabled("feature_agenda")) {
            val dashboardItem = EventDashboardItem().apply {
                itemType = EventDashboardItemType.AGENDA
                title = getString(R.string.event_agenda)
                imageURL = EventHelper.getImageURL(EventHelper.agendaIcon())
            }
            newItems.add(dashboardItem)
        }
        if (EventHelper.isFeatureEnabled("feature_myschedule")) {
            val dashboardItem = EventDashboardItem().apply {
                itemType = EventDashboardItemType.MY_SCHEDULE
                title = getString(R.string.event_myschedule)
                imageURL = EventHelper.getImageURL(EventHelper.myScheduleIcon())
            }
            newItems.add(dashboardItem)
        }
        if (EventHelper.isFeatureEnabled("feature_speakers")) {
            val dashboardItem = EventDashboardItem().apply {
                itemType = EventDashboardItemType.SPEAKERS
                title = getString(R.string.event_speakers)
                imageURL = EventHelper.getImageURL(EventHelper.speakersIcon())
            }
            newItems.add(dashboardItem)
        }
        if (EventHelper.isFeatureEnabled("feature_venuemap")) {
            val dashboardItem = EventDashboardItem().apply {
                itemType = EventDashboardItemType.VENUE_MAP
                title = getString(R.string.event_venuemap)
                imageURL = EventHelper.getImageURL(EventHelper.venueMapIcon())
            }
            newItems.add(dashboardItem)
        }
        if (EventHelper.isFeatureEnabled("feature_resources")) {
            val dashboardItem = EventDashboardItem().apply {
                itemType = EventDashboardItemType.MATERIALS
                title = getString(R.string.event_materials)
                imageURL = EventHelper.getImageURL(EventHelper.materialsIcon())
            }
            newItems.add(dashboardItem)
        }
        if (EventHelper.isFeatureEnabled("feature_pollsandsurveys")) {
            val dashboardItem = EventDashboardItem().apply {
                itemType = EventDashboardItemType.SURVEYS_POLLS
                title = getString(R.string.event_surveysandpolls)
                imageURL = EventHelper.getImageURL(EventHelper.surveysPollsIcon())
            }
            newItems.add(dashboardItem)
        }
        if (EventHelper.isFeatureEnabled("feature_announcements")) {
            val dashboardItem = EventDashboardItem().apply {
                itemType = EventDashboardItemType.ANNOUNCEMENTS
                title = getString(R.string.event_announcements)
                imageURL = EventHelper.getImageURL(EventHelper.announcementsIcon())
            }
            newItems.add(dashboardItem)
        }
        if (EventHelper.isFeatureEnabled("feature_sponsors")) {
            val dashboardItem = EventDashboardItem().apply {
                itemType = EventDashboardItemType.SPONSORS
                title = getString(R.string.event_sponsors)
                imageURL = EventHelper.getImageURL(EventHelper.sponsorsIcon())
            }
            newItems.add(dashboardItem)
        }

        // Each theme menu action becomes a MENU_ACTIONS tile that carries its own title, icon and
        // external link.
        val event = EventHelper.getUpcomingEvent()
        val sessionActions = ArrayList<EventMenuAction>()
        event?.theme?.let {
            sessionActions.addAll(it.menuActions)
        }

        if (sessionActions.isNotEmpty()) {
            val otherItems = ArrayList<EventDashboardItem>()
            // Pages hold at most nine tiles. Example: 5 features and 7 actions: actions 0 to 3
            // fill the first page to 9 and add it, then actions 4 to 6 go to otherItems, which is
            // added as a second page at the last index.
            for (i in 0 until sessionActions.size) {
                val action = sessionActions[i]
                val dashboardItem = EventDashboardItem().apply {
                    itemType = EventDashboardItemType.MENU_ACTIONS
                    title = action.title
                    imageURL = action.iconURL
                    externalURL = action.externalURL
                }
                // Once the first page reaches nine it is added and never touched again; any later
                // action goes to otherItems.
                if (newItems.size < 9) {
                    newItems.add(dashboardItem)
                    // A first page that never reaches nine is still added at the last action, so
                    // the feature tiles are never dropped.
                    if (newItems.size == 9) {
                        dashboardItems.add(newItems)
                    } else if (i == sessionActions.size - 1) {
                        dashboardItems.add(newItems)
                    }
                } else if (otherItems.size < 9) {
                    // After being copied and cleared at nine, otherItems refills, so later actions
                    // continue onto a third page and beyond.
                    otherItems.add(dashboardItem)
                    if (otherItems.size == 9) {
                        // A separate list is needed because otherItems is cleared and reused right
                        // after being added.
                        val items = ArrayList(otherItems)
                        Collections.copy(items, otherItems)
                        dashboardItems.add(items)
                        otherItems.clear()
                    } else if (i == sessionActions.size - 1) {
                        val items = ArrayList(otherItems)
                        Collections.copy(items, otherItems)
                        dashboardItems.add(items)
                        otherItems.clear()
                    }
                }
            }
        } else {
            // Without menu actions, all feature tiles share one page, which may be empty when no
            // feature is enabled.
            dashboardItems.add(newItems)
        }
        // Announcements are requested only after the pages exist, since their callback indexes
        // dashboardItems[0].
        viewPagerAdapter.notifyDataSetChanged()
        this.getEventAnnouncements()
    }

    /**
     * Builds each page's fragment from the matching dashboardItems entry.
     */
    private inner class EventPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return createFragment(position)
        }

        fun createFragment(i: Int): EventDashboardFragment {
            // Passes the list for position i to the fragment; the position must be below
            // dashboardItems.size.
            val items = dashboardItems[i]
            return EventDashboardFragment.newInstance(items)
        }

        override fun getCount(): Int {
            return dashboardItems.size
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged discard existing pages and recreate them,
         * so changes such as badge counts show up.
         */
        override fun getItemPosition(any: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }
}
