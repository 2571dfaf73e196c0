/*
 * Lists the current event's schedule as TalteTix rows with date headers, or, when started with a
 * "childItems" extra, the child entries of one parent item. Tapping a row opens another instance
 * of this screen for entries with children, or the detail screen otherwise. A follow toggle flips
 * the item locally, reports a stat and sends the state to the server. The top-level screen then
 * reloads its list, while a child screen only redraws. agendaChanged records any toggle so that
 * leaving through the home button sets a result for the caller.
 */
package com.dornera.mainSDK.ui.activities.Event.EventSchedule

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ListView
import app.agenda.AgendaAdapter
import app.agenda.AgendaFollowListener
import app.core.StatReporter
import app.core.ThemeManager
import app.format.DateUtils
import app.ids.ViewIds
import app.network.WebApiClient
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.TalteTix
import com.dornera.mainSDK.ui.activities.Event.TalteTixDetails.TalteTixDetailActivity
import ui.BaseActivity

class EventScheduleActivity : BaseActivity(), AgendaFollowListener {

    /**
     * The adapter is built over this same list, so every change to it needs a notifyDataSetChanged
     * call before the view shows it.
     */
    val agendas = ArrayList<TalteTix>()

    val adapter = AgendaAdapter(agendas, this)

    /**
     * Set by any follow toggle and read only when leaving through the home button.
     */
    private var agendaChanged = false
    private val detailRequestCode = 10
    private val scheduleRequestCode = 11

    //#region Activity Methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_schedule)
        setActionBarTitle(this, getString(R.string.event_myschedule))

        intent?.extras?.let {
            if (it.containsKey("childItems")) {
                // The extra holds a whole parent item as JSON, written by openAgenda. Its children
                // become the rows directly, without going through addAgendas, so they get no date
                // headers.
                Gson().fromJson(it.getString("childItems"), TalteTix::class.java)?.let { agenda->
                    agendas.clear()
                    agendas.addAll(agenda.childItems)
                }
            }
        }

        findViewById<ListView?>(ViewIds.agendaListView)?.adapter = adapter
        findViewById<ListView?>(ViewIds.agendaListView)?.setOnItemClickListener { _, _, position, _ ->
            openAgenda(agendas[position])
        }
        // An empty list means no children were passed in, which is the case for the top-level
        // screen, so the schedule is fetched from the server.
        if (agendas.isEmpty()) loadAgendas()
        else {
            adapter.notifyDataSetChanged()
        }

        setupEventHeader()

        StatReporter.reportEvent(
                ThemeManager.instance.currentEvent?.eventKey,
                "My_Schedule_Viewed",
                "1",
                null
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (agendaChanged) {
                    val data = Intent()
                    // Uses scheduleRequestCode (11) as the result code with an empty intent. If
                    // nothing was toggled, no result is set.
                    setResult(scheduleRequestCode, data)
                }
                navigateBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //#endregion

    //#region AgendaFollowListener Methods

    override fun onFollowToggled(agenda: TalteTix) {
        // The flag is flipped locally before the request, and the row is redrawn only in the
        // server callback.
        agenda.isFollowed = !agenda.isFollowed
        agendaChanged = true

            if (agenda.isFollowed) {
                StatReporter.reportEvent(ThemeManager.instance.currentEvent?.eventKey,
                    "Agenda_Item_Followed",
                    "1",
                    agenda.talteTixItemKey
                )
            } else {
                StatReporter.reportEvent(ThemeManager.instance.currentEvent?.eventKey,
                    "Agenda_Item_Unfollowed",
                    "1",
                    agenda.talteTixItemKey
                )
            }

        updateFollowState(agenda)
    }

    //#endregion

    fun openAgenda(agenda: TalteTix) {
        // A parent entry reopens this activity with its full JSON. A leaf entry goes to the detail
        // screen under the "agenda" extra instead.
        if (agenda.childItems.isNotEmpty()) {
            val it = Intent(this, EventScheduleActivity::class.java)
            it.putExtra("childItems", Gson().toJson(agenda))
            startActivityForResult(it, scheduleRequestCode)
        }
        else {
            val it = Intent(this, TalteTixDetailActivity::class.java)
            it.putExtra("agenda", Gson().toJson(agenda))
            startActivityForResult(it, detailRequestCode)
        }

        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    fun setupEventHeader() {
        ThemeManager.instance.applyActionBarStyle(this)
        ThemeManager.instance.styleStandardBackground(findViewById<LinearLayout>(ViewIds.activityLayout))
    }

    //#region API Methods

    fun loadAgendas() {
        val currentEvent = ThemeManager.instance.currentEvent
        // Without a current event or event key nothing is requested, and the list keeps its
        // contents.
        currentEvent?.eventKey?.let {
            clearActionBarSubtitle(this)

            WebApiClient.instance.getMyEventSchedule(
                eventFK = it
            ) { response ->
                resetActionBarIfAble(this)

                // The list is cleared before success is checked, so a failed response leaves it
                // empty.
                agendas.clear()
                when (response.success) {
                    true -> {
                                response.data?.let { data ->
                                    val list = Gson().fromJson(
                                        data.toString(),
                                        object : TypeToken<ArrayList<TalteTix>>() {}.type
                                    ) as ArrayList<TalteTix>?

                                    list?.let { listItems ->
                                        addAgendas(listItems)
                                    }
                                }
                    }
                    false -> {}
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun addAgendas(agendas: ArrayList<TalteTix>) {
        // The parameter shadows the field, so this.agendas is the displayed list. For example,
        // input dated A, A, B gives the rows header A, item, item, header B, item. Because headers
        // are searched across the whole list, input dated A, B, A appends the third item after B's
        // items with no second A header.
        agendas.forEach { agenda ->
            agenda.agendaItem = TalteTix.AgendaItem.ITEM

            // Insert a date header once per distinct start date.
            if (!agenda.startDate.isNullOrEmpty()) {
                val currentItem = TalteTix()
                currentItem.agendaItem = TalteTix.AgendaItem.HEADER
                // Headers are matched by their formatted UTC date text, so different timestamps on
                // the same UTC day share one header.
                currentItem.name = DateUtils.formatIsoAsMediumDateUtc(agenda.startDate)

                val found = this.agendas.any {
                    it.agendaItem == TalteTix.AgendaItem.HEADER && it.name == currentItem.name
                }

                if (!found) {
                    this.agendas.add(currentItem)
                }
            }
            this.agendas.add(agenda)
        }
        adapter.notifyDataSetChanged()
    }

    fun updateFollowState(agenda: TalteTix) {
        // An item without a key is never sent to the server, and its local flip stays as it is.
        agenda.talteTixItemKey?.let {
            WebApiClient.instance.setEventFollowAgendaItemStatus(
                agendaItemPK = it,
                shouldFollow = agenda.isFollowed
            ) { _ ->
                if (intent?.hasExtra("childItems") == true) adapter.notifyDataSetChanged()
                else loadAgendas()
            }
        }
    }

    //#endregion
}
