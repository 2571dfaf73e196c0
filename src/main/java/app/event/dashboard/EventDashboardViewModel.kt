/*
 * Parses dashboard items from JSON and publishes them through LiveData, while mirroring the user's
 * events from ContactApi into myEvents. The event callback is registered in init and the same
 * lambda is unregistered in onCleared.
 */
package app.event.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ContactApi
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.events.EventDashboardItem
import com.dornera.mainSDK.data.models.jmobile.events.MyEvent

class EventDashboardViewModel : ViewModel() {

    private val eventItems: ArrayList<EventDashboardItem> = ArrayList()

    private val liveItems = MutableLiveData<ArrayList<EventDashboardItem>>()

    val eventItemsLiveData: LiveData<ArrayList<EventDashboardItem>>
        get() = liveItems
    val myEvents: ArrayList<MyEvent> = ArrayList()

    /**
     * Kept in a field so the same function instance can be passed to stopObserving; each delivery
     * replaces the contents of myEvents.
     */
    private val eventsObserver: (ArrayList<MyEvent>) -> Unit = {
        myEvents.clear()
        myEvents += it
    }

    init {
        // Collect the user's events as soon as they are delivered
        ContactApi.shared.fetchEvents(eventsObserver)
    }

    override fun onCleared() {
        ContactApi.shared.stopObserving(eventsObserver)
    }

    /**
     * Any serialization exception yields null instead of propagating.
     */
    fun toJson(myEvent: MyEvent) = try { Gson().toJson(myEvent) } catch (e: java.lang.Exception) { null }
    
    fun loadEventItems(json: String?) {
        // The list is cleared first, so a null or unparseable input publishes an empty list.
        eventItems.clear()
        if (json != null) {
            try {
                // The TypeToken keeps the generic element type, so Gson builds EventDashboardItem
                // objects rather than untyped maps.
                eventItems += Gson().fromJson<ArrayList<EventDashboardItem>>(json, object : TypeToken<List<EventDashboardItem>>() {}.type)
            } catch (ex: Exception) {
                Unit
            }
        }
        liveItems.value = eventItems
    }
}
