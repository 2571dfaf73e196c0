/*
 * Last step of the lead group chain: logs the DeleteLeadGroups reply as a debug result.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

class DeleteLeadGroupsHandler(
    private val viewModel: DebugViewModel
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "DeleteLeadGroups", 6, 35)
    }
}
