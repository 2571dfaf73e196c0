/*
 * Logs the GetEventSurveys reply as a debug result and sends no further request.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

class EventSurveysHandler(
    private val viewModel: DebugViewModel
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetEventSurveys", 3, 12)
    }
}
