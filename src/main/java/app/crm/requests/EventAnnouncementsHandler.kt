/*
 * Logs the GetEventAnnouncements reply as a debug result and sends no further request.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

class EventAnnouncementsHandler(
    private val viewModel: DebugViewModel
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetEventAnnouncements", 3, 14)
    }
}
