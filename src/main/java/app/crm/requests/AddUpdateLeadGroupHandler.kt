/*
 * Logs the AddUpdateLeadGroup reply as a debug result, then sends a delete request for the same
 * group, with DeleteLeadGroupsHandler logging that reply.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient

class AddUpdateLeadGroupHandler(
    private val viewModel: DebugViewModel,
    private val group: ContactsGroup
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "AddUpdateLeadGroup", 6, 34)
        // Deletion waits for this reply, so the group is deleted only after the update call
        // returns.
        WebApiClient.deleteLeadGroups(
            arrayListOf(group.groupPK),
            DeleteLeadGroupsHandler(viewModel)
        )
    }
}
