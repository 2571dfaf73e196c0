package com.dornera.mainSDK.ui.activities.Event.EventHappeningNow

import app.agenda.AgendaAdapter
import app.agenda.AgendaFollowListener
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ListView
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.TalteTix
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.ui.activities.Event.TalteTixDetails.TalteTixDetailActivity
import app.core.StatReporter
import app.core.ThemeManager
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import app.ids.ViewIds
import app.network.WebApiClient
import ui.BaseActivity

/**
 * Displays agenda items for sessions happening now.
 */
class EventHappeningNowActivity : BaseActivity(), AgendaFollowListener {
    
    private var agendaChanged = false
    private var parentAgenda: TalteTix? = null
    /**
     * The adapter holds this same list; each change is followed by notifyDataSetChanged.
     */
    val agendas = ArrayList<TalteTix>()
    val agendaAdapter = AgendaAdapter(agendas, this)
    
    /**
     * childRequestCode is also passed to setResult as the result code when follow state changed.
     */
    private val detailRequestCode = 10
    private val childRequestCode = 12
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.activity_event_happening_now)
        
        setActionBarTitle(getString(R.string.taltetix_title))
        
        // Setup ListView with adapter
        findViewById<ListView>(ViewIds.listView)?.adapter = agendaAdapter
        
        // Check if we have pre-loaded data from intent (for child navigation)
        val intent = getIntent()
        // Both extras may be present; childItems is read second, so its list replaces
        // currentSessions.
        val currentSessions = intent?.getStringExtra("currentSessions")
        if (currentSessions != null) {
            val listType = CurrentSessionsListType().getType()
            val list: ArrayList<TalteTix>? = Gson().fromJson(currentSessions, listType)
            if (list != null) {
                agendas.clear()
                agendas.addAll(list)
                agendaAdapter.notifyDataSetChanged()
            }
        }
        val childItems = intent?.getStringExtra("childItems")
        if (childItems != null) {
            // Gson returns null for a "null" string, which leaves any earlier list in place.
            val agenda = Gson().fromJson(childItems, TalteTix::class.java)
            if (agenda != null) {
                parentAgenda = agenda
                agendas.clear()
                agendas.addAll(agenda.childItems)
                agendaAdapter.notifyDataSetChanged()
            }
        }

        
        // Only load from API if we don't have pre-loaded data
        if (agendas.isEmpty()) {
            // An empty preloaded list, such as a parent with no children, also leads here and
            // fetches the current items for the event.
            loadAgendas()
        }
        
        // Setup item click listener
        findViewById<ListView>(ViewIds.listView)?.setOnItemClickListener({ parent, view, position, id ->
            openAgenda(agendas[position])
        })
        
        // Setup banner from theme
        setupBanner()
        
        val themeManager = ThemeManager
        val currentEvent = themeManager.getCurrentEvent()
        StatReporter.reportEvent(currentEvent?.eventKey, "Happening_Now_Viewed", "1", null)
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (agendaChanged) {
                // The intent this activity was started with is returned as the result data, with
                // the childItems extra holding the current follow state.
                val resultIntent = getIntent()
                parentAgenda?.let { resultIntent.putExtra("childItems", Gson().toJson(it)) }
                setResult(childRequestCode, resultIntent)
            }
            
            navigateBack()
        }
        return super.onOptionsItemSelected(item)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == childRequestCode && resultCode == childRequestCode) {
            val json = data?.getStringExtra("childItems") ?: return
            val updated = Gson().fromJson(json, TalteTix::class.java) ?: return
            copyFollowState(agendas, listOf(updated))
            agendaChanged = true
            agendaAdapter.notifyDataSetChanged()
        }
    }
    
    private fun copyFollowState(target: List<TalteTix>, source: List<TalteTix>) {
        for (item in target) {
            val updated = source.firstOrNull { it.talteTixItemKey == item.talteTixItemKey } ?: continue
            item.isFollowed = updated.isFollowed
            copyFollowState(item.childItems, updated.childItems)
        }
    }
    
    private fun setupBanner() {
        val themeManager = ThemeManager
        themeManager.applyActionBarStyle(this)
        themeManager.styleStandardBackground(findViewById<LinearLayout>(ViewIds.rootLayout))
    }
    
    private fun loadAgendas() {
        val currentEvent = ThemeManager.getCurrentEvent()
        currentEvent?.eventKey?.let { eventKey ->
            this.clearActionBarSubtitle()
            // The callback captures this activity and updates its list and adapter on every
            // successful reply.
            WebApiClient.getCurrentAgendaItems(eventKey) { response: WebAPIResponse ->
                this@EventHappeningNowActivity.resetActionBarIfAble()
                
                if (response.success && response.data != null) {
                    val gson = Gson()
                    val listType = AgendaListType().getType()
                    // A failed or null reply leaves the list unchanged; no error is shown.
                    val agenda = gson.fromJson<ArrayList<TalteTix>>(response.data.toString(), listType)
                    agenda?.let {
                        agendas.clear()
                        agendas.addAll(it)
                        agendaAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }
    
    private fun openAgenda(agenda: TalteTix) {
        val gson = Gson()
        // The whole agenda, children included, travels as a JSON extra, so a child screen needs no
        // network load.
        val json = gson.toJson(agenda)
        
        // If this agenda has children, open another recursive window
        // Otherwise, open the detail view
        if (agenda.childItems.isNotEmpty()) {
            // Recursion goes one level per tap; each child screen opens another of this same
            // activity.
            val intent = Intent(this, EventHappeningNowActivity::class.java)
            intent.putExtra("childItems", json)
            startActivityForResult(intent, childRequestCode)
            
            // Override pending transition
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        } else {
            val intent = Intent(this@EventHappeningNowActivity, TalteTixDetailActivity::class.java)
            intent.putExtra("agenda", json)
            startActivityForResult(intent, detailRequestCode)
            
            // Override pending transition
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
    }
    
    /**
     * Handle follow/unfollow toggle from AgendaAdapter.
     * Updates the agenda item's isFollowed state and saves to server.
     * 
     * @param agenda The agenda item whose follow state was toggled
     */
    override fun onFollowToggled(agenda: TalteTix) {
        // Update the agenda item's isFollowed state
        agenda.isFollowed = !agenda.isFollowed
        
        // Mark as changed so a result is returned on exit
        agendaChanged = true
        
        // Save to server (fire-and-forget)
        saveFollowState(agenda)
        
        // Report analytics
        if (agenda.isFollowed) {
            val themeManager = ThemeManager
            val currentEvent = themeManager.getCurrentEvent()
            // The same event key lookup runs in both branches; only the stat name differs.
            StatReporter.reportEvent(currentEvent?.eventKey, "Agenda_Item_Followed", "1", agenda.talteTixItemKey)
        } else {
            val themeManager = ThemeManager
            val currentEvent = themeManager.getCurrentEvent()
            StatReporter.reportEvent(currentEvent?.eventKey, "Agenda_Item_Unfollowed", "1", agenda.talteTixItemKey)
        }
    }

    /**
     * Save the follow state to the server.
     * Fire-and-forget: we don't need to handle the response.
     * 
     * @param agenda The agenda item whose follow state should be saved
     */
    private fun saveFollowState(agenda: TalteTix) {
        WebApiClient.setEventFollowAgendaItemStatus(
            agenda.talteTixItemKey,
            agenda.isFollowed,
            EmptyResponseCallback
        )
    }
}
