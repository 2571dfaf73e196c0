/*
 * Callback that passes each WebAPIResponse to DebugViewModel.addDebugResult under the
 * "MarkUserAlertsAsRead" tag, with no follow-up request.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

internal class AlertsReadHandler(
    private val viewModel: DebugViewModel,
) : Function1<WebAPIResponse, Unit> {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "MarkUserAlertsAsRead", 9, 4)
    }
}
