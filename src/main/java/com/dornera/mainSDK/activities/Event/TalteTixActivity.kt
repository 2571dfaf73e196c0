/*
 * Lists an event's agenda with date headers and lets the user open nested agenda groups or single
 * items. A top-level screen fetches the agenda for the current event, while a nested screen gets
 * its rows as JSON in the childItems extra and never fetches. Tapping an item with children opens
 * another instance of this screen, and tapping a leaf opens the detail screen, both for a result.
 * When a child reports a change, a top-level screen refetches, while a nested screen sets
 * agendaUpdated and returns AGENDA_RESPONSE to its own parent when the home button is pressed.
 */
package com.dornera.mainSDK.activities.Event

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.adapters.event.AgendaActionListener
import com.dornera.mainSDK.adapters.event.AgendaAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.EventHelper
import com.dornera.mainSDK.models.events.TalteTix
import com.dornera.mainSDK.network.EventApi
import com.dornera.mainSDK.util.DateUtils

class TalteTixActivity : SMActivity(), AgendaActionListener
{
    // The detail screen returns 10 and a nested agenda screen returns 12; onActivityResult tests
    // these as result codes, not request codes.
    val AGENDA_DETAIL_RESPONSE = 10
    val AGENDA_RESPONSE = 12

    // The adapter shares this list, which is refilled in place so that both hold the same rows.
    val agendas = ArrayList<TalteTix>()
    val adapter = AgendaAdapter(agendas, this)

    // This is set only on nested screens when a child reports a change, and it is read when the
    // home button is pressed.
    var agendaUpdated = false

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_event_agenda)

        setActivityActionBar(findViewById<Toolbar>(AppResources.id.toolbar), getString(R.string.taltetix_title), true)

        findViewById<ListView>(AppResources.id.lv)?.adapter = adapter
        findViewById<ListView>(AppResources.id.lv)?.onItemClickListener = object : AdapterView.OnItemClickListener
        {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long)
            {
                // Header rows are in the same list, so only rows marked ITEM open anything.
                val clickedAgenda = agendas[position]
                if (clickedAgenda.agendaItem == TalteTix.AgendaItem.ITEM)
                {
                    agendaPressed(clickedAgenda)
                }
            }

        }

        // The childItems extra is what marks this screen as nested, both here and in
        // onActivityResult.
        if (intent?.getStringExtra("childItems") != null)
        {
            val agendas: ArrayList<TalteTix>? = Gson().fromJson(intent.getStringExtra("childItems"), AgendaListTypeToken().type)
            if (agendas != null)
            {
                this.agendas.clear()
                populateAgendas(agendas)
            }
        }
        else
        {
            getTalteTix()
        }

        AnalyticsTracker.trackEventAction(EventHelper.getCurrentEvent()?.eventKey, AnalyticsTracker.viewAgendaAction(), "1", null)

        customizeUI()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // For example, when a detail screen finishes with result 10 and agendaUpdated true, a
        // top-level screen refetches.
        if (resultCode == AGENDA_DETAIL_RESPONSE)
        {
            if (data?.getBooleanExtra("agendaUpdated", false) == true)
            {
                // A nested screen has no fetch for its own child items, so it passes the change up
                // to its parent instead of loading the top-level agenda.
                if (intent?.getStringExtra("childItems") != null)
                {
                    agendaUpdated = true
                }
                else
                {
                    getTalteTix()
                }
            }
        }

        // A nested agenda screen returning this code triggers a reload, or is passed up by a
        // nested screen.
        if (resultCode == AGENDA_RESPONSE)
        {
            if (intent?.getStringExtra("childItems") != null) agendaUpdated = true else getTalteTix()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean
    {
        if(item?.itemId == android.R.id.home)
        {
            if (agendaUpdated)
            {
                // The screen's own launch intent is sent back as the result data.
                val intent = this.intent
                this.setResult(AGENDA_RESPONSE, intent)
            }
            goBack()
        }
        return super.onOptionsItemSelected(item)
    }

    fun agendaPressed(agenda: TalteTix)
    {
        val gson = Gson()

        // An item with children opens a nested copy of this screen that carries the children as
        // JSON; a leaf opens the detail screen with the whole item serialized.
        if (agenda.childItems.isNotEmpty())
        {
            val childItems = gson.toJson(agenda.childItems)

            val intent = Intent(this, TalteTixActivity::class.java)
            intent.putExtra("childItems", childItems)
            startActivityForResult(intent, AGENDA_RESPONSE)
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
        else // This is just a normal agenda item.
        {
            val serializedAgenda = gson.toJson(agenda)
            val intent = Intent(this, TalteTixDetailActivity::class.java)
            intent.putExtra("agenda", serializedAgenda)
            startActivityForResult(intent, AGENDA_DETAIL_RESPONSE)
            overridePendingTransition(R.anim.forward, R.anim.forward2)
        }
    }

    override fun followAgendaPressed(agenda: TalteTix)
    {
        // The flag is flipped locally first, so the analytics action and the request both use the
        // new state.
        agenda.isFollowed = !agenda.isFollowed
        if (agenda.isFollowed)
        {
            AnalyticsTracker.trackEventAction(EventHelper.getCurrentEvent()?.eventKey, AnalyticsTracker.followAgendaItemAction(), "1", agenda.talteTixItemKey)
        }
        else
        {
            AnalyticsTracker.trackEventAction(EventHelper.getCurrentEvent()?.eventKey, AnalyticsTracker.unfollowAgendaItemAction(), "1", agenda.talteTixItemKey)
        }


        // The server response goes to AgendaResponseIgnorer, whose handler leaves it unused.
        setEventFollowAgendaItemStatus(agenda)
    }

    fun getTalteTix()
    {
        showMainProgressDialog()
        val currentEventKey = EventHelper.getCurrentEvent()?.eventKey ?: return
        EventApi.getTalteTix(currentEventKey){
            response ->
            removeMainProgressDialog()
            // The list is cleared even when the request fails, so a failed fetch leaves an empty
            // list rather than old rows.
            this.agendas.clear()
            val newAgendas = ArrayList<TalteTix>()
            if (response.success)
            {
                if (response.data != null)
                {
                    // A null parse result, which Gson gives for JSON null, becomes an empty list.
                    newAgendas.addAll(Gson().fromJson<ArrayList<TalteTix>>(response.data.toString(), object: TypeToken<ArrayList<TalteTix>>(){}.type) ?: emptyList())
                }
            }
            populateAgendas(newAgendas)
        }
    }

    fun setEventFollowAgendaItemStatus(agenda: TalteTix)
    {
        EventApi.setFollowAgendaItemStatus(agenda.talteTixItemKey, agenda.isFollowed, AgendaResponseIgnorer::handleResponse)
    }

    /**
     * Applies the app's styling to the toolbar and background
     */
    fun customizeUI()
    {
        EventHelper.customizeToolbar(findViewById<Toolbar>(AppResources.id.toolbar), this)
        EventHelper.customizeBackground(findViewById<LinearLayout>(AppResources.id.ll_background))
    }

    // Appends to the shared list without clearing it, so callers clear it first. Each dated agenda
    // gets a header named by its formatted date, unless a header with that name already exists
    // anywhere in the list. For dates A, A, B the rows become header A, item, item, header B,
    // item. For A, B, A the last item is added after B's item with no new header.
    fun populateAgendas(agendas: ArrayList<TalteTix>)
    {
        for (agenda in agendas)
        {
            agenda.agendaItem = TalteTix.AgendaItem.ITEM

            if (agenda.startDate != null && agenda.startDate!!.isNotEmpty())
            {
                val headerGroup = TalteTix()
                headerGroup.agendaItem = TalteTix.AgendaItem.HEADER
                headerGroup.name = DateUtils.formatDate(agenda.startDate)

                var headerAlreadyExists = false
                for (addedAgenda in this.agendas)
                {
                    if (addedAgenda.agendaItem == TalteTix.AgendaItem.HEADER)
                    {
                        if (addedAgenda.name == headerGroup.name)
                        {
                            headerAlreadyExists = true
                        }
                    }
                }
                if (!headerAlreadyExists)
                {
                    this.agendas.add(headerGroup)
                }
            }

            this.agendas.add(agenda)
        }
        this.adapter.notifyDataSetChanged()
    }
}
