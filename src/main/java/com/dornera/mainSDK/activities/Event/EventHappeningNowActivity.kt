/*
 * Shows a list of TalteTix agenda items, filled from one of three sources. It uses a JSON array
 * passed as "currentSessions", or the child items of a JSON TalteTix passed as "childItems", or a
 * fetch from EventApi when neither gives any items. Tapping an item opens either another copy of
 * this screen for its children or the detail screen, both for a result. A non-cancelled result or
 * a follow toggle sets agendaUpdated, so the change is passed back when the user navigates up. The
 * agendas list is shared with the adapter, and each replacement of its contents is followed by
 * notifyDataSetChanged.
 */
package com.dornera.mainSDK.activities.Event

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.adapters.listadapters.AgendaAdapter
import com.dornera.mainSDK.adapters.listadapters.AgendaActionListener
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.EventHelper
import com.dornera.mainSDK.models.events.TalteTix
import com.dornera.mainSDK.network.EventApi
import kotlinx.android.synthetic.main.activity_event_happening_now.*

class EventHappeningNowActivity : SMActivity(), AgendaActionListener {

    private val AGENDA_DETAIL_RESPONSE = 10
    // Used both as the request code for opening a nested copy of this screen and as the result
    // code this screen returns, so a parent copy sees a matching non-cancelled result in
    // onActivityResult.
    private val CURRENT_SESSIONS_RESPONSE = 12

    val agendas = ArrayList<TalteTix>()
    // The adapter holds this same list instance, so agendas is changed in place with clear and
    // addAll rather than reassigned.
    val adapter = AgendaAdapter(agendas, this)
    // Set when a follow state changes here or a child screen reports a change; read only when
    // leaving through the home button.
    var agendaUpdated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_happening_now)
        setActivityActionBar(toolbar, getString(R.string.taltetix_title), true)

        lv?.adapter = adapter

        if(intent != null) {

            var list: ArrayList<TalteTix>?
            val currentSessions = intent.getStringExtra("currentSessions")
            if(currentSessions != null) {
                list = Gson().fromJson(currentSessions, object : TypeToken<ArrayList<TalteTix>>() {}.type)
                if(list != null) {
                    agendas.clear()
                    agendas.addAll(list)
                    adapter.notifyDataSetChanged()
                }
            }
        }

        // When both extras are present this block runs second, and the child items replace the
        // list built from currentSessions.
        if(intent != null) {

            val childItems = intent.getStringExtra("childItems")
            if(childItems != null) {

                val agenda = Gson().fromJson(childItems, TalteTix::class.java)
                if(agenda != null) {
                    agendas.clear()
                    agendas.addAll(agenda.childItems)
                    adapter.notifyDataSetChanged()
                }
            }
        }

        // An extra that parsed to an empty list also falls through to the network fetch.
        if(agendas.isEmpty()) {
            getCurrentAgendaItems()
        }

        // position indexes agendas directly, which matches the rows because the adapter shares
        // this list.
        lv?.setOnItemClickListener { parent, view, position, id ->
            agendaPressed(agendas[position])
        }


        customizeUI()

        AnalyticsTracker.trackAction(EventHelper.currentEvent()?.eventKey, AnalyticsTracker.happeningNowViewedAction(), "1", null)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == android.R.id.home) {
                // With no change, no result is set and the caller receives Android's default
                // RESULT_CANCELED, which the parent's check in onActivityResult ignores.
                if(agendaUpdated) {
                    setResult(CURRENT_SESSIONS_RESPONSE, intent)
                }
                goBack()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == AGENDA_DETAIL_RESPONSE || requestCode == CURRENT_SESSIONS_RESPONSE) && resultCode != RESULT_CANCELED) {
            // Pass the change on to the previous screen; only the top-level list can be refetched.
            agendaUpdated = true
            if (intent?.getStringExtra("childItems") == null) {
                getCurrentAgendaItems()
            }
        }
    }

    override fun followAgendaPressed(agenda: TalteTix) {
        // The flag flips before the API call, so setEventFollowAgendaItemStatus sends the new
        // value and the analytics branch below reports that new state.
        agenda.isFollowed = !agenda.isFollowed
        agendaUpdated = true
        setEventFollowAgendaItemStatus(agenda)

        if(agenda.isFollowed) {
            AnalyticsTracker.trackAction(EventHelper.currentEvent()?.eventKey ?: null, AnalyticsTracker.agendaFollowedAction(), "1", agenda.talteTixItemKey)
        }
        else {
            AnalyticsTracker.trackAction(EventHelper.currentEvent()?.eventKey ?: null, AnalyticsTracker.agendaUnfollowedAction(), "1", agenda.talteTixItemKey)
        }
    }

    private fun agendaPressed(agenda: TalteTix) {

        // The whole item is serialized, including childItems, so a nested screen can rebuild its
        // list from the "childItems" extra without fetching.
        val agendaJson = Gson().toJson(agenda)

        if(agenda.childItems.isNotEmpty()) {
            val nextActivity = Intent(this, EventHappeningNowActivity::class.java)
            nextActivity.putExtra("childItems", agendaJson)
            startActivityForResult(nextActivity, CURRENT_SESSIONS_RESPONSE)
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
        else {
            val nextActivity = Intent(this, TalteTixDetailActivity::class.java)
            nextActivity.putExtra("agenda", agendaJson)
            startActivityForResult(nextActivity, AGENDA_DETAIL_RESPONSE)
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
    }

    private fun getCurrentAgendaItems() {

        // Without a current event no progress dialog is shown and no request is made.
        val eventKey = EventHelper.currentEvent()?.eventKey ?: return

        showMainProgressDialog()

        EventApi.getCurrentSessions(eventKey) { response ->

            removeMainProgressDialog()

            // The dialog is removed before success is checked, so it also closes when the request
            // fails.
            if (response.success) {

                val data = response.data ?: return@getCurrentSessions

                // A failed response, null data or a null parse leaves the current list as it is.
                val currentSessions = Gson().fromJson<ArrayList<TalteTix>>(data.toString(), object : TypeToken<ArrayList<TalteTix>>() {}.type) ?: return@getCurrentSessions

                agendas.clear()
                agendas.addAll(currentSessions)

                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun setEventFollowAgendaItemStatus(agenda: TalteTix) {
        // The response is ignored; the local isFollowed value set by followAgendaPressed stays as
        // it is.
        EventApi.setAgendaItemFollowStatus(agenda.talteTixItemKey, agenda.isFollowed) { _ -> }
    }


    // Customize UI
    private fun customizeUI() {
        EventHelper.customizeToolbar(toolbar, this)
        EventHelper.customizeBackground(ll_background)
    }
}
