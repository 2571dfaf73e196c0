/*
 * Callback that passes each WebAPIResponse to the debug view model under the "GetLeadLogs" tag,
 * and does nothing else.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

internal class LeadLogsHandler(private val viewModel: DebugViewModel) : Function1<WebAPIResponse, Unit> {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetLeadLogs", 6, 6)
    }
}
