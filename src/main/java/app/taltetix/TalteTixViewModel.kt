/*
 * Holds one agenda item and keeps it in step with the server. loadAgenda parses the given JSON,
 * reports a view stat, then fetches the full item by key; that result replaces agenda and is
 * published with its polls through the agenda and survey LiveData. Speakers arrive separately from
 * fetchSpeakers, while favorite and follow changes mutate agenda in place and are sent without
 * waiting for replies. Fetches, follow updates and the default stat code all read agenda's key at
 * call time, so loadAgenda should run first.
 */
package app.taltetix

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.StatReporter
import app.core.ThemeManager
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.events.TalteTix
import com.dornera.mainSDK.data.models.events.EventResource
import com.dornera.mainSDK.data.models.events.EventSpeaker
import com.dornera.mainSDK.data.models.events.EventSurvey

internal class TalteTixViewModel : ViewModel() {
    /**
     * Replaced by loadAgenda and fetchAgenda, and changed in place by toggleFollow and
     * updateSpeakerFavorite.
     */
    var agenda = TalteTix()
        private set

    private val agendaLiveData = MutableLiveData<TalteTix>()
    fun getAgendaLiveData(): MutableLiveData<TalteTix> = agendaLiveData

    private val speakersLiveData = MutableLiveData<ArrayList<EventSpeaker>>()
    fun getSpeakersLiveData(): MutableLiveData<ArrayList<EventSpeaker>> = speakersLiveData

    private val resourcesLiveData = MutableLiveData<ArrayList<EventResource>>()
    fun getResourcesLiveData(): MutableLiveData<ArrayList<EventResource>> = resourcesLiveData

    private val surveysLiveData = MutableLiveData<ArrayList<EventSurvey>>()
    fun getSurveysLiveData(): MutableLiveData<ArrayList<EventSurvey>> = surveysLiveData

    // ── Public API ───────────────────────────────────────────────────

    fun loadAgenda(json: String?) {
        // A parse error keeps the previous agenda, initially empty, and the stat and fetch below
        // then use its key.
        try {
            agenda = Gson().fromJson(json, TalteTix::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        trackAgendaEvent("Agenda_Item_Viewed", "1")
        fetchAgenda()
    }

    /**
     * The default code is evaluated per call, so it follows whichever agenda is current.
     */
    fun trackAgendaEvent(stat: String, value: String, code: String? = agenda.talteTixItemKey) {
        StatReporter.reportEvent(ThemeManager.currentEvent?.eventKey, stat, value, code)
    }

    /**
     * Indexes the agenda's list directly; a position outside it throws.
     */
    fun getSpeaker(position: Int): EventSpeaker {
        return agenda.speakers[position]
    }

    /**
     * Returns a new empty list when nothing has been published, so adding to it changes no stored
     * state.
     */
    val surveys: ArrayList<EventSurvey>
        get() = surveysLiveData.value ?: ArrayList()

    fun updateSpeakerFavorite(speaker: EventSpeaker) {
        // The local copy is updated first; the server call happens only when a current event key
        // exists, and its result is ignored.
        for (existing in agenda.speakers) {
            if (existing.key == speaker.key) existing.isFavorite = speaker.isFavorite
        }
        ThemeManager.currentEvent?.eventKey?.let { eventKey ->
            WebApiClient.setEventFavoriteSpeaker(
                eventKey,
                speaker.key,
                speaker.isFavorite,
                { }
            )
        }
    }

    fun toggleFollow() {
        // Flipped before syncing and tracking, so both send the new state; observers are told
        // last.
        agenda.isFollowed = !agenda.isFollowed
        syncFollowState()
        if (agenda.isFollowed) {
            trackAgendaEvent("Agenda_Item_Followed", "1")
        } else {
            trackAgendaEvent("Agenda_Item_Unfollowed", "1")
        }
        agendaLiveData.value = agenda
    }

    fun fetchSpeakers() {
        WebApiClient.getTalteTixItemSpeakers(
            agenda.talteTixItemKey,
            { methodResult ->
                var speakers = ArrayList<EventSpeaker>()
                // Failure or bad JSON still publishes an empty list, so observers always receive a
                // value.
                if (methodResult.success && methodResult.data != null) {
                    try {
                        val type = object : TypeToken<ArrayList<EventSpeaker>>() {}.type
                        speakers = Gson().fromJson(methodResult.data.toString(), type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // setValue must run on the main thread, so this relies on the callback being
                // delivered there.
                speakersLiveData.setValue(speakers)
            }
        )
    }

    // ── Private helpers ──────────────────────────────────────────────

    private fun fetchAgenda() {
        WebApiClient.getTalteTixItem(
            agenda.talteTixItemKey, true, true, true, true, true,
            { methodResult ->
                if (methodResult.success) {
                    // On failure or unparsable data the previous agenda is still published below,
                    // along with its polls.
                    methodResult.data?.let { data ->
                        try {
                            agenda = Gson().fromJson(data.toString(), TalteTix::class.java)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                agendaLiveData.setValue(agenda)
                surveysLiveData.setValue(agenda.polls)
            }
        )
    }

    private fun syncFollowState() {
        // With no key nothing is sent, though the local follow flag has already changed.
        agenda.talteTixItemKey?.let { key ->
            WebApiClient.setEventFollowAgendaItemStatus(
                key, agenda.isFollowed,
                { }
            )
        }
    }
}
