/*
 * Shows the user's events in a ListView backed by one EventsAdapter, filled in two passes.
 * onViewCreated first builds rows from the configuration flags and the cached upcoming events. It
 * then rebuilds them each time the view model's remote events LiveData emits. Tapping a row whose
 * eventType is "event" serializes it to JSON and presents a detail fragment with that JSON.
 * eventsViewModel is assigned in onViewCreated, and the click handler and addUpcomingEvents use it
 * after that point.
 */
package com.dornera.mainSDK.fragments

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.EventsAdapter
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.config.AppConfig
import com.dornera.mainSDK.models.jmobile.events.MyEvent
import com.dornera.mainSDK.viewmodels.jmobile.events.EventsViewModel

@Suppress("DEPRECATION") // SwipeRefreshLayout.setColorScheme is deprecated
class MyEventsFragment : SMFragment() {
    private lateinit var eventsViewModel: EventsViewModel
    /**
     * Created with the fragment rather than the view, so it survives view recreation; its rows are
     * reset through clearEvents and clearUpcoming, not by replacing it.
     */
    val adapter = EventsAdapter(mutableListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_my_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.myevents_title),true,true)

        eventsViewModel = ViewModelProviders.of(this).get(EventsViewModel::class.java)

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe)
        swipeRefreshLayout?.setColorScheme(R.color.general_background, R.color.general_background, R.color.general_background, R.color.general_background)
        swipeRefreshLayout?.setOnRefreshListener {
            isSwiped()
        }

        val listView = requireView().findViewById<ListView>(AppResources.ViewIds.lv)
        listView?.adapter = adapter
        listView?.setOnItemClickListener { _, _, position, _ ->
            val event = adapter.events[position]
            // updateEventsUI marks every remote event with this type, so those rows open details
            // and other rows ignore taps.
            if (event.eventType == "event") {
                eventPressed(event)
            }
        }

        iniEventsUI()

    // Null emissions are skipped; each non-null list rebuilds the event rows and the upcoming
    // section.
    eventsViewModel.getRemoteEvents().observe(this, Observer {
            it?.let {
                updateEventsUI(it)
            }
        })

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // Assumes the host activity is a MainActivity; the item still falls through to the
                // superclass, whose result is returned.
                activity?.let {
                    (it as MainActivity).popBack()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun eventPressed(event: MyEvent){
        // If serialization yields null, the tap does nothing.
        val eventStr = eventsViewModel.toJson2(event)
        if (eventStr != null) {
            val bundle = Bundle()
            bundle.putString("myevent", eventStr)

            activity?.let {
                (it as MainActivity).present(MyEventDetailFragment(), bundle)
            }
        }
    }

    private fun iniEventsUI() {
        if (AppConfig.current.eventTickets) {
            adapter.addTicketsHeader()
            adapter.addTickets()
        }
        if (AppConfig.current.events) {
            addUpcomingEvents()
        }
        adapter.notifyDataSetChanged()
    }

    private fun updateEventsUI(events: List<MyEvent>) {
        // Events are cleared before re-adding. With an empty list, no tickets header is added and
        // only the upcoming section remains.
        adapter.clearEvents()

        val eventsList: MutableList<MyEvent> = mutableListOf()
        eventsList.addAll(events)

        if (AppConfig.current.eventTickets) {
            if (eventsList.isNotEmpty()){
                adapter.addTicketsHeader()
                for (event in eventsList) {
                    // The copy holds the same MyEvent objects, so this marks the caller's events
                    // too.
                    event.eventType = "event"
                    adapter.addEvent(event)
                }
            }
        }
        if (AppConfig.current.events) {
            addUpcomingEvents()
        }
        adapter.notifyDataSetChanged()
    }

    private fun addUpcomingEvents() {
        // Cleared first because this runs from both iniEventsUI and every update; without it
        // upcoming rows would pile up.
        adapter.clearUpcoming()
        val cachedUpcomingEvents = eventsViewModel.getCachedEvents()
        if (cachedUpcomingEvents.isEmpty()) {
            adapter.addNoUpcomingEvents()
        } else {
            adapter.addUpcomingEvents(cachedUpcomingEvents)
        }
    }

    private fun isSwiped() {
    }
}
