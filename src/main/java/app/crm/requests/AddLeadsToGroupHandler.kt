package app.crm.requests

import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient
import ie.i_2
import oe.k_2

/**
 * After leads are added to the group, it removes the lead again.
 */
class AddLeadsToGroupHandler(
    private val viewModel: DebugViewModel,
    private val group: ContactsGroup,
    // shared holder of the lead key, read when the response arrives
    private val leadRef: k_2
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.handleResponse(response, "AddLeadsToLeadGroup", 6, 36)
        // The lead key is read when the response arrives and is wrapped by i_2.c for the removal
        // call.
        WebApiClient.removeLeadPKsFromLeadGroup(
            group.groupPK.toString(),
            i_2.c(leadRef.a.toString()),
            RemoveLeadsFromGroupHandler(viewModel)
        )
    }
}
