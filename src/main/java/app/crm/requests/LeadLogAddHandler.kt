/*
 * Callback that passes each WebAPIResponse to the debug view model under the "AddLeadLog" tag, and
 * does nothing else.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

internal class LeadLogAddHandler(private val viewModel: DebugViewModel) : Function1<WebAPIResponse, Unit> {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "AddLeadLog", 6, 7)
    }
}
