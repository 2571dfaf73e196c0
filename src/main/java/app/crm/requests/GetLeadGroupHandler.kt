/*
 * First step of the lead group chain: logs the GetLeadGroup reply, then submits the stored group
 * to addUpdateLeadGroup.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient

class GetLeadGroupHandler(
    private val viewModel: DebugViewModel,
    private val group: ContactsGroup
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetLeadGroup", 6, 33)
        // The same group object goes down the chain and is later deleted.
        WebApiClient.addUpdateLeadGroup(group, AddUpdateLeadGroupHandler(viewModel, group))
    }
}
