/*
 * Logs a lead-groups response and takes the first ContactsGroup parsed from it. For that group it
 * issues two requests: one to add the lead held in leadRef, and one to fetch the group. A null or
 * empty group list stops after logging. leadRef.element is read when the response arrives, so it
 * reflects the holder's value at that moment.
 */
package app.crm.requests

import com.google.gson.Gson
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient
import kotlin.jvm.internal.Ref

internal class LeadGroupsHandler(
    private val viewModel: DebugViewModel,
    private val leadRef: Ref.LongRef,
) : Function1<WebAPIResponse, Unit> {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetLeadGroups", 6, 32)

        val groups = Gson().fromJson<ArrayList<ContactsGroup>>(response.data.toString(), ContactsGroupListType().type)
        val group = groups?.firstOrNull() ?: return

        WebApiClient.addLeadPKsToLeadGroup(
            group.groupPK.toString(),
            arrayListOf(leadRef.element.toString()),
            AddLeadsToGroupHandler(viewModel, group, leadRef)
        )

        WebApiClient.getLeadGroup(group.groupPK.toString(), GetLeadGroupHandler(viewModel, group))
    }
}
