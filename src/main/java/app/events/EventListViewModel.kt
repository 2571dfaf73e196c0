/*
 * Loads admin events and their categories, filters the events by the chosen category and sorts
 * them by date. It then inserts a month header before each month's first event and publishes the
 * result as LiveData. loadData fetches categories first and events second, and rebuilds the
 * display only once the events callback runs; selectFilter refetches only when the section label
 * changes. allEvents holds the parsed server list, while visibleEvents is the mixed header and
 * event list that UI positions index into. Each rebuild clears and refills visibleEvents in place,
 * so the published list is the same object every time.
 */
package app.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.EnvironmentManager
import app.format.DateUtils
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.adminevents.AdminEvent
import com.dornera.mainSDK.data.models.adminevents.AdminEventTypeView
import com.dornera.mainSDK.data.models.adminevents.AdminEventsCategory
import java.util.Calendar
import java.util.Locale

class EventListViewModel : ViewModel() {

    /**
     * After each load this list ends with the sentinel "No Category" entry, even when the request
     * failed.
     */
    private var categories =  java.util.ArrayList<AdminEventsCategory>()

    private var allEvents = java.util.ArrayList<AdminEvent>()
    private var visibleEvents = java.util.ArrayList<AdminEvent>()

    private var filter = EventSection.UPCOMING
    // Sentinel id meaning "all categories"
    private val categoryId = -1
    /**
     * Starts at the sentinel, so every event is shown until selectFilter picks a category.
     */
    private var selectedCategoryId = -1

    private val eventsLiveData = MutableLiveData<java.util.ArrayList<AdminEvent>>()

    /**
     * Fetching begins as soon as the view model is created.
     */
    init {
        loadData()
    }

    private fun compareByDate(first: AdminEvent, second: AdminEvent): Int {
        return first.date.compareTo(second.date)
    }

    private fun getBaseUrl(): String {
        // The local stand-in server (system property localserver.url) serves the events under events/.
        System.getProperty("localserver.url")?.let { return it.trimEnd('/') }
        return when (EnvironmentManager.environment) {
            EnvironmentManager.Environment.DEV -> "https://myevents-dev.example/api"
            EnvironmentManager.Environment.QA -> "https://myevents-qa.example/api"
            EnvironmentManager.Environment.STAGE -> "https://myevents-stage.example/api"
            else -> "https://myevents.example/api"
        }
    }

    private fun loadEvents(callback: () -> Unit) {
        WebApiClient.getEvents(getBaseUrl(), filter) { response ->
            if(response.success) {
                val tempData = response.data ?: null
                tempData?.let {
                    try {
                        // A parse failure leaves allEvents as it was, and the date pass below
                        // still runs over it.
                        allEvents = Gson().fromJson<java.util.ArrayList<AdminEvent>>(tempData.toString(), object : TypeToken<java.util.ArrayList<AdminEvent>>() {}.type)

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                // Runs only on success, so a failed response keeps the old list and its dates
                // untouched before the callback rebuilds.
                parseEventDates()
            }
            callback()
        }
    }

    private fun loadCategories(callback: () -> Unit) {
        WebApiClient.getEventsCategories(getBaseUrl()) { response ->
            categories.clear()
            if(response.success) {
                val tempData = response.data ?: null
                tempData?.let {
                    try {
                        categories = Gson().fromJson<java.util.ArrayList<AdminEventsCategory>>(tempData.toString(), object : TypeToken<java.util.ArrayList<AdminEventsCategory>>() {}.type)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            // Added after parsing, because the parse replaces the list rather than adding to it.
            categories.add(AdminEventsCategory(categoryId, "No Category"))

            callback()
        }
    }

    private fun parseEventDates() {
        allEvents.forEach { event ->
            try {
                // Events without a start date, or whose date doesn't parse, keep whatever date
                // they already had. A throw on one event doesn't stop the rest.
                event.startDate?.let {
                    val date = DateUtils.parseIsoDateTimeUtc(it)
                    date?.let { event.date = date }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * headerOffset counts the headers found so far. Because headers are inserted in order, each
     * one after the first lands at its event's sorted index plus the number of headers already
     * placed before it. Example: sorted rows January A, January B, February C put the January
     * header at 0 and the February header at 2 + 1 = 3, producing January, A, B, February, C.
     */
    private fun insertHeaders() {

        val headers = ArrayList<AdminEvent>()

        val cal = Calendar.getInstance()
        var headerOffset = 0

        visibleEvents.forEachIndexed { index, event ->
            cal.time = event.date
            // The key is the English month name followed by the year. It doubles as the header
            // text and is matched against earlier header names to skip duplicates.
            val headerKey = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + cal.get(Calendar.YEAR)
            var found = false

            headers.forEach { f -> if (f.name == headerKey) found = true }

            if (!found) {
                headerOffset++

                var headerIndex = index
                if (index > 0) {
                    headerIndex += headerOffset - 1
                }

                headers.add(AdminEvent(
                        name = headerKey,
                        view = AdminEventTypeView.HEADER,
                        date = event.date,
                        headerIndex = headerIndex))
            }
        }

        headers.forEach { header ->
            visibleEvents.add(header.headerIndex, header)
        }
    }

    private fun rebuildDisplay() {
        filterAndSortEvents()
        insertHeaders()

        eventsLiveData.value = visibleEvents
    }

    private fun filterAndSortEvents() {
        visibleEvents.clear()

        allEvents.forEach { event ->
            when (selectedCategoryId) {
                // Branches are tried in order, so with the sentinel selected every event is added
                // once and the category branch is never reached.
                categoryId -> visibleEvents.add(event)
                event.categoryId -> visibleEvents.add(event)
            }
        }

        visibleEvents.sortWith(Comparator { first, second -> compareByDate(first, second) })
    }

    fun loadData() {
        loadCategories {
            loadEvents {
                rebuildDisplay()
            }
        }
    }

    /**
     * position counts header rows too; tapping a header calls nothing.
     */
    fun selectEvent(position: Int, response: (AdminEvent) -> Unit) {
        val event = visibleEvents[position]
        when(event.view) {
            AdminEventTypeView.EVENT -> response(event);
            else -> {}
        }
    }

    fun getCategories(): java.util.ArrayList<AdminEventsCategory> {
        return categories
    }

    fun getSelectedCategoryId(): Int {
        return selectedCategoryId
    }

    fun getFilterLabel(): String {
        return filter.value
    }

    /**
     * Counts only EVENT rows, so headers inserted by the rebuild don't inflate the total.
     */
    fun getEventCount(): Int {
        var count = 0
        visibleEvents.forEach { e ->
            if (e.view == AdminEventTypeView.EVENT) count++
        }
        return count
    }

    fun getEventsLiveData(): LiveData<java.util.ArrayList<AdminEvent>> {
        return eventsLiveData
    }

    fun selectFilter(date: String, selectedId: Int) {
        selectedCategoryId = selectedId

        // An unrecognised label becomes UPCOMING, yet it still differs from the current label, so
        // it triggers a refetch.
        val newFilter = EventSection.fromLabel(date)
        if(filter.value != date) {
            filter = newFilter

            loadEvents {
                rebuildDisplay()
            }
        } else {
            // Same section: the cached events are only refiltered by the new category, without a
            // network call.
            filter = newFilter
            rebuildDisplay()
        }
    }
}
