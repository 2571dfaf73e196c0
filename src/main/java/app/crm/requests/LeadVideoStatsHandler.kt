/*
 * Callback that passes each WebAPIResponse to the debug view model under the "GetLeadVideoStats"
 * tag, with no follow-up request.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

internal class LeadVideoStatsHandler(private val viewModel: DebugViewModel) : Function1<WebAPIResponse, Unit> {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetLeadVideoStats", 6, 9)
    }
}
