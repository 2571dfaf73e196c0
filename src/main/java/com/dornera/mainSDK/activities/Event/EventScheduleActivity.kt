/*
 * Shows the user's agenda for the upcoming event as a list with date header rows, and lets the
 * user open nested items or toggle following. With a "childItems" extra holding one agenda item as
 * JSON, the screen lists that item's children as they are. Otherwise, or if that list is empty, it
 * fetches the schedule from EventApi and populateAgendas adds the headers. Tapping an item opens
 * either another instance of this screen or the detail screen, both for result. A follow toggle
 * flips the item locally, logs analytics and sends the update to the server. agendaUpdated decides
 * whether the home button returns SCHEDULE_RESPONSE.
 */
package com.dornera.mainSDK.activities.Event

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.AdapterView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.adapters.listadapters.AgendaActionListener
import com.dornera.mainSDK.adapters.listadapters.AgendaAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.helpers.AnalyticsTracker
import com.dornera.mainSDK.helpers.EventHelper
import com.dornera.mainSDK.models.events.TalteTix
import com.dornera.mainSDK.network.EventApi
import com.dornera.mainSDK.utils.DateUtils
import kotlinx.android.synthetic.main.activity_event_schedule.*

class EventScheduleActivity : SMActivity(), AgendaActionListener {

    // Request codes for the two screens opened from here. SCHEDULE_RESPONSE is also used as the
    // result code when follows changed.
    val AGENDA_DETAIL_RESPONSE = 10
    val SCHEDULE_RESPONSE = 11

    // Backing list shared with the adapter. It includes header rows, so list positions index it
    // directly.
    val agendas = ArrayList<TalteTix>()
    val adapter = AgendaAdapter(agendas, this)

    // Set by any follow toggle, even one that is toggled back, and read only when home is pressed.
    var agendaUpdated = false

	override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_event_schedule)

        setActivityActionBar(toolbar, getString(R.string.event_myschedule), true)

        intent?.let {
            it.extras?.let {
                if (it.containsKey("childItems")) {
                    // Child items are copied without header rows, because populateAgendas is not
                    // used in this mode.
                    val agenda = Gson().fromJson(it.getString("childItems"), TalteTix::class.java)
                    if (agenda != null) {
                        agendas.clear()
                        agendas.addAll(agenda.childItems)
                    }
                }
            }
        }

        // setup list view
        lv?.adapter = adapter
        lv?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val agenda = agendas[position]
            agendaPressed(agenda)
        }

        // Runs when the extra is missing and also when the passed item has no children.
        if (agendas.isEmpty()) {
            getMyEventSchedule()
        }
        else {
            // already have agendas, so just update list
            adapter.notifyDataSetChanged()
        }

        customizeUI()

        // track action
        val event = EventHelper.getUpcomingEvent()
        // Logged each time this screen is created.
        AnalyticsTracker.trackEvent(event?.eventKey, AnalyticsTracker.eventScheduleAction(), "1", null)
	}

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (it.itemId) {
                android.R.id.`home` -> {
                    // The result is set only if a follow changed; otherwise the caller gets the
                    // default result.
                    if (agendaUpdated) {
                        val intent = Intent()
                        setResult(SCHEDULE_RESPONSE, intent)
                    }
                    goBack()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun followAgendaPressed(agenda: TalteTix) {
        // Flipped locally before the server call, so the list shows the new state at once.
        agenda.isFollowed = !agenda.isFollowed
        agendaUpdated = true

        // track action
        if (agenda.isFollowed) {
            val event = EventHelper.getUpcomingEvent()
            AnalyticsTracker.trackEvent(event?.eventKey, AnalyticsTracker.followAction(), "1", agenda.talteTixItemKey)
        }
        else {
            val event = EventHelper.getUpcomingEvent()
            AnalyticsTracker.trackEvent(event?.eventKey, AnalyticsTracker.unfollowAction(), "1", agenda.talteTixItemKey)
        }

        setEventFollowAgendaItemStatus(agenda)
    }

    fun agendaPressed(agenda: TalteTix) {
        // if this agenda item has children, show the schedule view agained populated with this agenda
        if (agenda.childItems.isNotEmpty()) {
            val intent = Intent(this, EventScheduleActivity::class.java)
            intent.putExtra("childItems", Gson().toJson(agenda))
            startActivityForResult(intent, SCHEDULE_RESPONSE)
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
        else {
            val intent = Intent(this, TalteTixDetailActivity::class.java)
            intent.putExtra("agenda", Gson().toJson(agenda))
            startActivityForResult(intent, AGENDA_DETAIL_RESPONSE)
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
    }

    // region api

    fun getMyEventSchedule() {
        // Does nothing when there is no upcoming event or it has no key; no dialog is shown then.
        EventHelper.getUpcomingEvent()?.let { event ->
            event.eventKey?.let {
                showMainProgressDialog()

                EventApi.getSchedule(it) { response ->
                    removeMainProgressDialog()

                    // The list is cleared before success is checked, so a failed response leaves
                    // an empty list.
                    agendas.clear()
                    if (response.success) {
                        response.data?.let { data ->
                            val results: ArrayList<TalteTix>? = Gson().fromJson(data.toString(), object : TypeToken<ArrayList<TalteTix>>() {}.type)
                            results?.let {
                                populateAgendas(results)
                            }
                        }
                    }

                    // reload listview
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    fun setEventFollowAgendaItemStatus(agenda: TalteTix) {
        agenda.talteTixItemKey?.let {
            // The response is ignored. A child list only redraws its already-toggled item, while
            // the top list fetches the whole schedule again.
            EventApi.updateFollow(it, agenda.isFollowed) { _ ->
                if (intent?.hasExtra("childItems") == true) adapter.notifyDataSetChanged()
                else getMyEventSchedule()
            }
        }
    }

    // endregion

    // region utils

    fun customizeUI() {
        EventHelper.setupToolbar(toolbar, this)
        EventHelper.setupBackground(ll_background)
    }

    // The parameter shadows the field, and this.agendas is the list shown on screen. Each item is
    // marked ITEM. A HEADER row with its formatted date is added before it only if no header with
    // that text exists yet. For example, items dated A, A, B give: header A, item, item, header B,
    // item. For A, B, A, the last A item gets no new header and sits under header B.
    fun populateAgendas(agendas: ArrayList<TalteTix>) {
        for (agenda in agendas) {
            agenda.agendaItem = TalteTix.AgendaItem.ITEM

            agenda.startDate?.let {
                var duplicate = false

                // An item with an empty start date is added without a header.
                if (it.isNotEmpty()) {
                    // create a copy of the agenda to use as a header
                    val header = TalteTix()
                    header.agendaItem = TalteTix.AgendaItem.HEADER
                    header.name = DateUtils.formatDateHeader(agenda.startDate)     // set name to the formatted date

                    // Prevent duplicate header if one exists for the same date
                    for (headerAgenda in this.agendas) {
                        if (headerAgenda.agendaItem == TalteTix.AgendaItem.HEADER && headerAgenda.name == header.name) {
                            duplicate = true
                        }
                    }
                    if (!duplicate)
                        this.agendas.add(header)
                }
            }

            this.agendas.add(agenda)
        }

        // Redraws the list after the header and item rows are added.
        adapter.notifyDataSetChanged()
    }

    // endregion
}
