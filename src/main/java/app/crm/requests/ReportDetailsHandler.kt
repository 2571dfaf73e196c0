/*
 * Callback that passes each report-details response unchanged to DebugViewModel.addDebugResult
 * with fixed numeric arguments, with no further request.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

/**
 * Logs the report-details response under "GetReportDetails".
 */
internal class ReportDetailsHandler(
    private val viewModel: DebugViewModel,
) : Function1<WebAPIResponse, Unit> {
    override fun invoke(it: WebAPIResponse) {
        viewModel.addDebugResult(it, "GetReportDetails", 13, 3)
    }
}
