/*
 * Keeps three event lists as LiveData, each fed from a different source. allEvents and
 * cachedEvents are filled from EventHelper's local store by getEvents(true) and getEvents(false).
 * remoteEvents is filled both by an AppState subscription and by a network fetch whose parsed list
 * is also handed back to AppState.cacheEvents. The init block registers the subscription before
 * the local loads and before the API request starts. openUpcomingEvent works from whatever
 * allEvents currently holds.
 */
package com.dornera.mainSDK.viewmodels.jmobile.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.dornera.mainSDK.data.AppState
import com.dornera.mainSDK.data.EventHelper
import com.dornera.mainSDK.models.jmobile.events.MyEvent
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.network.ApiClient

class EventsViewModel : ViewModel() {
    private val allEvents = MutableLiveData<List<MyEvent>>()
    private val cachedEvents = MutableLiveData<List<MyEvent>>()
    private val remoteEvents = MutableLiveData<List<MyEvent>>()

    init {
        observeRemoteEvents()
        loadCachedEvents()
        loadAllEvents()
        fetchRemoteEvents()
    }

    // Reloads the events from the local store before handing out the LiveData
    fun getAllEvents(): LiveData<List<MyEvent>> {
        loadAllEvents()
        return allEvents
    }

    fun getRemoteEvents(): LiveData<List<MyEvent>> = remoteEvents

    /**
     * Reads EventHelper directly on every call instead of returning the cachedEvents LiveData.
     */
    fun getCachedEvents(): ArrayList<MyEvent> {
        return EventHelper.getEvents(false)
    }

    /**
     * Any exception thrown by Gson during serialization is caught and turned into a null result.
     */
    fun toJson2(event: MyEvent): String? {
        return try {
            val g = Gson()
            g.toJson(event)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * position must be a valid index into allEvents, because only a missing or empty list is
     * guarded. An out-of-range value throws.
     */
    fun openUpcomingEvent(position: Int, success: () -> Unit) {
        val list = allEvents.value ?: return
        if (list.isEmpty()) return

        val event = list[position]
        // Events of any other type return silently, and success is never called for them.
        if (event.eventType == "upcoming_event_arrow") {
            val converted = EventHelper.toUpcomingEvent(event)

            // success runs only after the conversion produced a value and both the event and its
            // theme have been saved.
            if (converted != null) {
                EventHelper.saveUpcomingEvent(converted)
                EventHelper.saveTheme(converted.theme)
                success()
            }
        }
    }

    private fun observeRemoteEvents() {
        AppState.subscribeEvents { events ->
            remoteEvents.value = events
        }
    }

    private fun loadCachedEvents() {
        val events = EventHelper.getEvents(false)
        cachedEvents.value = events
    }

    private fun loadAllEvents() {
        val events = EventHelper.getEvents(true)
        allEvents.value = events
    }

    private fun fetchRemoteEvents() {
        ApiClient.loadEvents { response: WebAPIResponse ->
            if (!response.success) return@loadEvents

            // The response data is turned back into a JSON string and parsed as a list of MyEvent.
            val json = response.data ?: return@loadEvents
            try {
                val gson = Gson()
                val list: ArrayList<MyEvent>? = gson.fromJson(
                    json.toString(), MyEventListTypeToken().type
                )

                // A null parse result, such as from the JSON literal null, skips the update. Parse
                // exceptions are swallowed, so remoteEvents keeps its previous value.
                list?.let {
                    remoteEvents.value = it
                    AppState.cacheEvents(it)
                }
            } catch (_: Exception) { }
        }
    }
}
