/*
 * Lists the user's events in a ListView whose rows are built up by calls on MyEventsAdapter, with
 * an optional tickets section followed by an ongoing-events section, each switched on by
 * ThemeManager2 feature flags. A placeholder list is drawn once the view exists. Each emission of
 * the view model's remote-events LiveData then rebuilds the list. Swiping down asks the view model
 * to reload, and the observer turns the spinner off again. Tapping a row whose eventType is
 * "event" sends that event, as JSON, to a screen chosen by the hosting activity.
 */
package com.dornera.mainSDK.ui.fragments.MyEvents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ThemeManager2
import app.ids.ViewIds
import app.ui.navigateToDestination
import app.ui.navigateUp
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.jmobile.events.MyEvent
import com.dornera.mainSDK.ui.activities.Event.MyEvents.MyEventsActivity
import myevents.MyEventsViewModel
import myevents.MyEventsAdapter
import ui.BaseFragment

/**
 * Shows the user's events in a list, optionally headed by a tickets section, and refreshes it on
 * swipe through MyEventsViewModel.
 */
class MyEventsFragment : BaseFragment() {

    /**
     * Created once per fragment instance and starts empty; rows are added only through the
     * adapter's add methods below.
     */
    private val adapter = MyEventsAdapter(ArrayList())
    private lateinit var eventsViewModel: MyEventsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_events, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Inside MyEventsActivity, every menu item goes through navigateBack, whatever its id;
     * elsewhere only the home item navigates up.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //Setting the actionbar and menu item to react when going back
        if (activity is MyEventsActivity)
            (activity as MyEventsActivity).navigateBack()
        else if (item.itemId == android.R.id.home)
            navigateUp(fragment = this)

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same view model and its LiveData outlive view recreation
        // within the fragment.
        eventsViewModel = ViewModelProviders.of(this).get(MyEventsViewModel::class.java)

        this.view?.findViewById<SwipeRefreshLayout>(ViewIds.myEventsSwipeRefresh)?.setColorScheme(
                R.color.general_background, R.color.general_background, R.color.general_background, R.color.general_background
        )
        // reload() only asks for new data; the spinner is switched off by the LiveData observer
        // below, not here.
        this.view?.findViewById<SwipeRefreshLayout>(ViewIds.myEventsSwipeRefresh)?.setOnRefreshListener {
            eventsViewModel.reload()
        }

        this.view?.findViewById<ListView>(ViewIds.eventList)?.adapter = adapter
        // Rows with any other eventType, such as headers or placeholders, ignore taps.
        this.view?.findViewById<ListView>(ViewIds.eventList)?.setOnItemClickListener { _, _, position, _ ->
            var event = adapter.eventsList[position]

            if (event.eventType == "event") {
                openEvent(event)
            }
        }

        // Draws a placeholder list right away, before any remote data has been emitted.
        refreshContent()

        // The spinner stops on every emission, even a null one; only a non-null list replaces the
        // rows.
        eventsViewModel.getRemoteEvents().observe(this, Observer {
            this.view?.findViewById<SwipeRefreshLayout>(ViewIds.myEventsSwipeRefresh)?.isRefreshing = false

            it?.let{
                setEvents(it)
            }
        })
    }

    /**
     * Always adds the ongoing header first, then either one empty-state row or the ongoing events
     * from the view model.
     */
    private fun populateEvents() {
        adapter.addOngoingHeader()

        val ongoingEvents = eventsViewModel.getOngoingEvents()
        when {
            ongoingEvents.isEmpty() -> adapter.addEmptyItem()
            else -> adapter.addEvents(ongoingEvents)
        }
    }

    private fun openEvent(event: MyEvent) {
        // If serialization gives null, the tap does nothing and no navigation happens.
        val json = eventsViewModel.toJson(event)
        if (json != null) {
            val bundle = Bundle()
            bundle.putString("myevent", json)
            navigateToDestination(fragment = this,
                    destinationId = when (activity) {
                        is MyEventsActivity -> R.id.events_navigation_ticket
                        else -> R.id.navigation_myevent_details
                    },
                    bundle = bundle)
        }
    }

    private fun refreshContent() {
        // With tickets enabled, the tickets header shows a progress row until setEvents replaces
        // it.
        if (ThemeManager2.features.eventTickets) {
            adapter.addTicketsHeader()
            adapter.addProgressItem()
        }

        if (ThemeManager2.features.events) {
            populateEvents()
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * Rebuilds the whole list after clearEvents, so the tickets section and ongoing section are
     * re-added in the same order as refreshContent.
     */
    private fun setEvents(events: List<MyEvent>) {
        adapter.clearEvents()
        val eObj = ArrayList<MyEvent>()
        eObj.addAll(events)

        // An empty result drops the tickets section entirely, header included.
        if (ThemeManager2.features.eventTickets && !eObj.isEmpty()) {
            adapter.addTicketsHeader()
            for (event in eObj) {
                // Tags each remote event as "event" so the click listener opens it.
                event.eventType = "event"
                adapter.addEvent(event)
            }
        }

        if (ThemeManager2.features.events) {
            populateEvents()
        }

        adapter.notifyDataSetChanged()
    }

}
