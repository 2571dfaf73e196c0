/*
 * Holds one admin event for a detail screen and fetches its checked-in and registered totals.
 * loadEvent sets the event and then starts both requests. Each callback parses the JSON into its
 * total field and publishes that field through its LiveData, so observers hear back even when a
 * request fails. The plain getters read the current event and the latest totals directly, so
 * before the callbacks arrive they return the default objects.
 */
package app.events

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.EnvironmentManager
import app.format.DateUtils
import app.network.WebApiClient
import com.google.gson.Gson
import com.dornera.mainSDK.data.models.adminevents.AdminEvent
import com.dornera.mainSDK.data.models.adminevents.TotalCheckedIn
import com.dornera.mainSDK.data.models.adminevents.TotalRegistered

class EventDetailViewModel : ViewModel() {

    /**
     * Stays a default AdminEvent until loadEvent receives an AdminEvent; a failed cast keeps
     * whichever event was set before.
     */
    private var currentEvent = AdminEvent()

    private var checkedInTotal = TotalCheckedIn()
    private var registeredTotal = TotalRegistered()

    private val checkedInLiveData = MutableLiveData<TotalCheckedIn>()
    private val registeredLiveData = MutableLiveData<TotalRegistered>()

    /**
     * Any environment other than DEV, QA or STAGE falls through to the last URL. A set system
     * property overrides all of them, with trailing slashes removed.
     */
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

    private fun loadCheckedInTotal() {
        // On a failed response, a missing body or bad JSON, checkedInTotal keeps its previous
        // value, and that value is still posted below.
        WebApiClient.getTotalCheckedIn(getBaseUrl(), currentEvent.eventId) { response ->
            if(response.success) {
                val tempData = response.data ?: null
                tempData?.let {
                    try {
                        checkedInTotal = Gson().fromJson<TotalCheckedIn>(tempData.toString(), TotalCheckedIn::class.java)

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            // Setting value directly, rather than posting it, requires this callback to run on the
            // main thread.
            checkedInLiveData.value = checkedInTotal
        }
    }

    private fun loadRegisteredTotal() {
        WebApiClient.getTotalRegistered(getBaseUrl(), currentEvent.eventId) { response ->
            if(response.success) {
                val tempData = response.data ?: null
                tempData?.let {
                    try {
                        registeredTotal = Gson().fromJson<TotalRegistered>(tempData.toString(), TotalRegistered::class.java)

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            registeredLiveData.value = registeredTotal
        }
    }

    fun getEventDateRange(): String {
        // Start and end are formatted separately and joined with a spaced hyphen.
        return DateUtils.formatIsoToSlashDate(currentEvent.startDate) + " - " + DateUtils.formatIsoToSlashDate(currentEvent.endDate)
    }

    fun getLocationName(): String {
        return currentEvent.locationName ?: ""
    }

    fun getEventTitle(): String {
        // An event with id 42 and name Gala gives "42 - Gala".
        return "${currentEvent.eventId} - ${currentEvent.name}"
    }

    fun getCheckedInCount(): Int {
        return checkedInTotal.total
    }

    fun getCheckedInData(): LiveData<TotalCheckedIn> {
        return checkedInLiveData
    }

    fun getRegisteredCount(): Int {
        return registeredTotal.total
    }

    fun getRegisteredData(): LiveData<TotalRegistered> {
        return registeredLiveData
    }

    /**
     * A null argument skips the cast, but both totals are still re-requested for whichever event
     * is current.
     */
    fun loadEvent(parcelable: Parcelable?) {
        parcelable?.let {
            try {
                currentEvent = parcelable as AdminEvent
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        loadCheckedInTotal()
        loadRegisteredTotal()
    }
}
