/*
 * Logs the RemoveLeadsFromLeadGroup reply as a debug result. AddLeadsToGroupHandler sends this
 * request once its own reply arrives.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

class RemoveLeadsFromGroupHandler(
    private val viewModel: DebugViewModel
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "RemoveLeadsFromLeadGroup", 6, 37)
    }
}
