package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

/**
 * Logs under "GetReportDetails" using the response given at construction, not the argument passed
 * to invoke.
 */
internal class ReportDetailsHandler(
    private val viewModel: DebugViewModel,
    private val response: WebAPIResponse,
) : Function1<WebAPIResponse, Unit> {
    override fun invoke(it: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetReportDetails", 13, 3)
    }
}
