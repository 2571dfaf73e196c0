/*
 * Logs the GetTalteTixItemResources reply as a debug result; CurrentAgendaItemsHandler sends this
 * request for the first agenda item.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

class AgendaResourcesHandler(
    private val viewModel: DebugViewModel
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetTalteTixItemResources", 3, 10)
    }
}
