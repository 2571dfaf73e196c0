/*
 * Logs the GetAgendaItemSurveys reply as a debug result; CurrentAgendaItemsHandler sends this
 * request for the first agenda item.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

class AgendaSurveysHandler(
    private val viewModel: DebugViewModel
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetAgendaItemSurveys", 3, 11)
    }
}
