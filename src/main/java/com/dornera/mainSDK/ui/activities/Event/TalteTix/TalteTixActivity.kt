/*
 * Shows an event's agenda items in a list and lets the user drill into groups, open item details
 * and follow or unfollow items. Rows come from AgendaViewModel's agendasLiveData. The view model
 * fills it by grouping a "childItems" JSON extra when this screen was opened for a group, or by
 * loading otherwise. Tapping a row opens either another instance of this screen or the detail
 * screen, both for a result. A RESULT_OK from either one, or a follow toggle here, makes a nested
 * screen pass RESULT_OK up, while the top-level screen reloads.
 */
package com.dornera.mainSDK.ui.activities.Event.TalteTix

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import app.agenda.AgendaAdapter
import app.agenda.AgendaFollowListener
import app.agenda.AgendaViewModel
import app.core.StatReporter
import app.core.ThemeManager
import app.ids.ViewIds
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.TalteTix
import com.dornera.mainSDK.ui.activities.Event.TalteTixDetails.TalteTixDetailActivity
import ui.BaseActivity

class TalteTixActivity : BaseActivity(), AgendaFollowListener {
    private lateinit var eventAgendasViewModel: AgendaViewModel
    /**
     * Both request codes lead to the same refresh on RESULT_OK; they are kept apart only to tell
     * which kind of child returned.
     */
    private val detailRequestCode = 10
    private val nestedRequestCode = 12
    /**
     * Starts empty and gets rows from showAgendas; this activity is passed in as the follow
     * listener, so row toggles come back to onFollowToggled.
     */
    private val agendaAdapter = AgendaAdapter(arrayListOf<TalteTix>(), this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_agenda)
        setActionBarTitle(this@TalteTixActivity, getString(R.string.taltetix_title))
        eventAgendasViewModel = ViewModelProviders.of(this@TalteTixActivity).get(AgendaViewModel::class.java)
        // The adapter is attached before any data exists; rows appear when the observer below
        // fires.
        findViewById<ListView>(ViewIds.agendaList)?.adapter = agendaAdapter
        findViewById<ListView>(ViewIds.agendaList)?.setOnItemClickListener { _, _, i, _ -> openAgenda(i) }

        val extras: Intent? = intent
        // The "childItems" extra is set only by openAgenda when a tapped row is a group, so its
        // presence marks this instance as a nested screen.
        if (extras?.getStringExtra("childItems") != null) {
            eventAgendasViewModel.groupJsonAgendas(intent?.getStringExtra("childItems"))
        } else {
            refreshAgendas()
        }

        val event = ThemeManager.getCurrentEvent()
        StatReporter.reportEvent(event?.eventKey, "Agenda_Viewed", "1", null)
        applyTheme()
        // Registered after loading has been started; LiveData still hands the latest value to a
        // newly active observer, so an early result is not lost.
        eventAgendasViewModel.agendasLiveData.observe(this@TalteTixActivity) { resource ->
            resetActionBarIfAble(this@TalteTixActivity)
            // A null resource leaves the current rows unchanged.
            resource?.let {
                showAgendas(it)
            }
        }
    }

    private fun applyTheme() {
        val manager = ThemeManager
        manager.applyActionBarStyle(this@TalteTixActivity)
        manager.styleStandardBackground(findViewById<LinearLayout>(ViewIds.rootLayout))
    }

    private fun showAgendas(agendas: ArrayList<TalteTix>) {
        agendaAdapter.updateAgendas(agendas)
    }

    private fun refreshAgendas() {
        clearActionBarSubtitle(this@TalteTixActivity)
        // A nested screen has no fetch for its own child items, so it keeps its rows and passes
        // the change up to its parent, which reloads.
        if (intent?.getStringExtra("childItems") != null) {
            setResult(RESULT_OK)
        } else {
            eventAgendasViewModel.loadAgendas()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A detail screen returning OK refreshes the list, or sends the change up from a nested
        // screen.
        if (requestCode == detailRequestCode && resultCode == RESULT_OK) {
            refreshAgendas()
        }
        // A nested group screen returning OK means something below it changed, so the same refresh
        // runs and the change can travel up several levels.
        if (requestCode == nestedRequestCode && resultCode == RESULT_OK) {
            refreshAgendas()
        }
    }

    override fun onFollowToggled(agenda: TalteTix) {
        // RESULT_OK is set on any toggle, even one that is later undone, so the opening screen
        // always refreshes on return.
        setResult(RESULT_OK)
        // The item is changed in place before the event name is picked; e.g. a false flag becomes
        // true and "Agenda_Item_Followed" is reported.
        agenda.isFollowed = !agenda.isFollowed
        if (agenda.isFollowed) {
            val event = ThemeManager.getCurrentEvent()
            StatReporter.reportEvent(event?.eventKey, "Agenda_Item_Followed", "1", agenda.talteTixItemKey)
        } else {
            val event = ThemeManager.getCurrentEvent()
            StatReporter.reportEvent(event?.eventKey, "Agenda_Item_Unfollowed", "1", agenda.talteTixItemKey)
        }
        eventAgendasViewModel.setAgendaFollowed(agenda)
    }

    private fun openAgenda(position: Int) {
        // The callback gives the row's JSON and whether it is a group; groups reopen this same
        // activity, so nesting can go to any depth.
        eventAgendasViewModel.getAgendaJson(position) { serializedAgenda, isChild ->
            if (isChild) {
                val detailIntent = Intent(this@TalteTixActivity, TalteTixActivity::class.java)
                detailIntent.putExtra("childItems", serializedAgenda)
                startActivityForResult(detailIntent, nestedRequestCode)
                overridePendingTransition(R.anim.forward, R.anim.forward2)
            } else {
                val detailIntent = Intent(this@TalteTixActivity, TalteTixDetailActivity::class.java)
                detailIntent.putExtra("agenda", serializedAgenda)
                startActivityForResult(detailIntent, detailRequestCode)
                overridePendingTransition(R.anim.forward, R.anim.forward2)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home runs navigateBack, but the item is still passed to super, whose return value is
        // used.
        if (item.itemId == android.R.id.home) {
            navigateBack()
        }
        return super.onOptionsItemSelected(item)
    }

}
