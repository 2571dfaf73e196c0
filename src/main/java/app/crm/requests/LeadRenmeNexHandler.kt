package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

/**
 * Only logs the email-stats response under the tag "GetLeadRenmeNex"; no follow-up request is
 * made.
 */
internal class LeadRenmeNexHandler(private val viewModel: DebugViewModel) : Function1<WebAPIResponse, Unit> {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetLeadRenmeNex", 6, 8)
    }
}
