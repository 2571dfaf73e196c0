/*
 * Fetches the current event's agenda items, flattens them into a date-grouped list with synthetic
 * header entries, and publishes it through agendasLiveData. loadAgendas starts the fetch, and
 * groupJsonAgendas runs the same grouping from a JSON string. The published list is the private
 * agendas instance, so getAgendaJson resolves positions against exactly what observers were given.
 * setAgendaFollowed sends an item's follow flag to the server.
 */
package app.agenda

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ThemeManager
import app.format.DateUtils
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.events.TalteTix

class AgendaViewModel : ViewModel() {

    val agendasLiveData = MutableLiveData<ArrayList<TalteTix>>()
    private val agendas = ArrayList<TalteTix>()

    private fun loadUpcomingAgendas() {
        // With no current event, nothing is fetched and no value is published.
        val eventKey = ThemeManager.currentEvent?.eventKey ?: return

        WebApiClient.getTalteTix(eventKey) { response ->
            val list = ArrayList<TalteTix>()
            if (response.success) {
                response.data?.let {
                    try {
                        val parsedList: ArrayList<TalteTix> = Gson().fromJson(
                                it.toString(),
                                object : TypeToken<ArrayList<TalteTix>>() {}.type
                        )
                        list.addAll(parsedList)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            // This also runs after a failure, missing data or a parse error, so observers then
            // receive an empty list.
            groupAgendas(list)
        }
    }

    private fun groupAgendas(ungroupedAgendas: ArrayList<TalteTix>) {
        val groupedAgendas = ArrayList<TalteTix>()
        ungroupedAgendas.forEach {

            it.agendaItem = TalteTix.AgendaItem.ITEM

            // Items with a null or empty startDate get no header and follow whatever header
            // precedes them.
            if (it.startDate != null && !it.startDate.isNullOrEmpty()) {

                val dateHeader = TalteTix()
                dateHeader.agendaItem = TalteTix.AgendaItem.HEADER
                dateHeader.name = DateUtils.formatIsoAsMediumDateUtc(it.startDate)

                // The search covers the whole grouped list, so for dates A, B, A the result is
                // [header A, a1, header B, b1, a2]; input order decides placement.
                val exists = groupedAgendas.any { existing ->
                    existing.agendaItem == TalteTix.AgendaItem.HEADER &&
                            existing.name == dateHeader.name
                }

                if (!exists) {
                    groupedAgendas.add(dateHeader)
                }
            }

            groupedAgendas.add(it)
        }
        publishGroupedAgendas(groupedAgendas)
    }

    private fun publishGroupedAgendas(nonpersistedAgendas: ArrayList<TalteTix>) {
        agendas.clear()

        agendas.addAll(nonpersistedAgendas)
        // setValue must run on the main thread, and the same list instance is passed on every
        // call.
        agendasLiveData.setValue(agendas)
    }
    fun getAgendaJson(position: Int, function: ((String, Boolean) -> Unit)) {
        try {
            val agenda = agendas[position]
            // Header positions give no callback; an out-of-range position throws and is caught
            // below.
            if (agenda.agendaItem == TalteTix.AgendaItem.ITEM) {
                if (agenda.childItems.isNotEmpty())
                    function(Gson().toJson(agenda.childItems), true)
                else
                    function(Gson().toJson(agenda), false)
            }
        }
        catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * A null string does nothing; a parse failure is logged and leaves the published list
     * unchanged.
     */
    fun groupJsonAgendas(json: String?) {
        json?.let {
            try {
                groupAgendas(Gson().fromJson(
                    it,
                    object : TypeToken<ArrayList<TalteTix>>() {}.type
                ))
            }
            catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun loadAgendas() {
        this.loadUpcomingAgendas()
    }

    fun setAgendaFollowed(agenda: TalteTix) {
        // Sends the agenda's current isFollowed as it is; IgnoreResponse discards the reply.
        WebApiClient.setEventFollowAgendaItemStatus(
            agenda.talteTixItemKey,
            agenda.isFollowed,
            IgnoreResponse
        )
    }

    object IgnoreResponse : (com.dornera.mainSDK.data.models.network.WebAPIResponse) -> Unit {
        override fun invoke(response: com.dornera.mainSDK.data.models.network.WebAPIResponse) {
        }
    }
}
