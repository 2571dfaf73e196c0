/*
 * Holds three LiveData lists of MyEvent: ongoing and upcoming lists built locally by ThemeManager,
 * and remote events filled both by a ContactApi observer and by a web call. Construction
 * subscribes to ContactApi first and then loads all three lists. reload repeats the loads, and
 * onCleared removes the same observer so ContactApi stops calling into a cleared model.
 */
package myevents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ContactApi
import app.core.ThemeManager
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.jmobile.events.MyEvent

class MyEventsViewModel : ViewModel() {
    private val upcomingEvents = MutableLiveData<List<MyEvent>>()
    private val ongoingEvents = MutableLiveData<List<MyEvent>>()
    private val remoteEvents = MutableLiveData<List<MyEvent>>()
    /**
     * Kept in a single field so that the same function instance is passed to both fetchEvents and
     * stopObserving.
     */
    private val eventsObserver: (ArrayList<MyEvent>) -> Unit = { events ->
        remoteEvents.setValue(
            events
        )
    }

    init {
        subscribeEvents()
        loadOngoingEvents()
        loadUpcomingEvents()
        loadRemoteEvents()
    }

    fun toJson(event: MyEvent): String? {
        return try {
            val gson = Gson()
            gson.toJson(event)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    private fun loadRemoteEvents() {
        WebApiClient.getMyEvents { response ->
            var allEvents = arrayListOf<MyEvent>()
            if (response.success) {
                response.data?.let {
                    try {
                        val gson = Gson()
                        allEvents = gson.fromJson(
                            it.toString(),
                            object : TypeToken<ArrayList<MyEvent>>() {}.type
                        )
                        try {
                            ContactApi.saveEvents(allEvents)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            remoteEvents.value = allEvents
        }
    }

    private fun loadOngoingEvents() {
        ongoingEvents.value = ThemeManager
            .buildEventList(false)
    }

    private fun loadUpcomingEvents() {
        upcomingEvents.value = ThemeManager
            .buildEventList(true)
    }

    fun getRemoteEvents(): LiveData<List<MyEvent>> {
        return remoteEvents
    }

    /**
     * Rebuilds the upcoming list on every call before returning it.
     */
    fun getUpcomingEvents(): LiveData<List<MyEvent>> {
        loadUpcomingEvents()
        return upcomingEvents
    }

    /**
     * Returns a freshly built list rather than the LiveData, and leaves ongoingEvents unchanged.
     */
    fun getOngoingEvents(): ArrayList<MyEvent> {
        return ThemeManager.buildEventList(false)
    }

    fun reload() {
        loadOngoingEvents()
        loadUpcomingEvents()
        loadRemoteEvents()
    }

    /**
     * index refers to the last loaded upcoming list, and an index outside that list throws. Only
     * upcoming_event_arrow rows switch the current event and theme, and success runs only when
     * ThemeManager finds the matching event.
     */
    fun openUpcomingEvent(
        index: Int,
        success: () -> Unit
    ) {
        val upcomingEvents = upcomingEvents.value
        if (upcomingEvents != null && upcomingEvents.isNotEmpty()) {
            val event = upcomingEvents[index]
            if (event.eventType == "upcoming_event_arrow") {
                val themeManager = ThemeManager
                val selectedEvent =
                    themeManager.findUpcomingEvent(event)
                if (selectedEvent != null) {
                    themeManager.currentEvent = selectedEvent
                    themeManager.setTheme(selectedEvent.theme)
                    success()
                }
            }
        }
    }

    private fun subscribeEvents() {
        ContactApi
            .fetchEvents(eventsObserver)
    }

    override fun onCleared() {
        ContactApi.stopObserving(eventsObserver)
    }
}
