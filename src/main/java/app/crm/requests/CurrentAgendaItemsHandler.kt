package app.crm.requests

import com.google.gson.Gson
import com.dornera.mainSDK.data.models.events.TalteTix
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient

/**
 * Logs the current agenda response and then uses one agenda item to drive four more agenda
 * requests.
 */
class CurrentAgendaItemsHandler(
    private val viewModel: DebugViewModel
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        // The first two numbers are passed to addDebugResult with the endpoint name; the next
        // handlers share 3.
        viewModel.addDebugResult(response, "GetCurrentAgendaItems", 3, 5)
        val gson = Gson()
        // Type token keeps the element type, so Gson builds TalteTix objects and not plain
        // maps.
        val agendaItems: ArrayList<TalteTix>? = gson.fromJson(
            response.data.toString(),
            TalteTixListType().type
        )
        // A null parse result, or no first item, means no follow-up requests are sent.
        agendaItems?.let { agenda ->
            agenda.firstOrNull()?.let { item ->
                val apiClient = WebApiClient
                // All four calls use the same item key and run independently; none waits on
                // another.
                apiClient.getTalteTixItemSpeakers(item.talteTixItemKey, AgendaSpeakersHandler(viewModel))
                apiClient.getTalteTixItemResources(item.talteTixItemKey, AgendaResourcesHandler(viewModel))
                apiClient.getAgendaItemSurveys(item.talteTixItemKey, AgendaSurveysHandler(viewModel))
                apiClient.setEventFollowAgendaItemStatus(item.talteTixItemKey, true, AgendaFollowStatusHandler(viewModel))
            }
        }
    }
}
