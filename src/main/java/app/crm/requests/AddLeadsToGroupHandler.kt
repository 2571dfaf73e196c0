package app.crm.requests

import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient
import kotlin.jvm.internal.Ref

/**
 * After leads are added to the group, it removes the lead again.
 */
class AddLeadsToGroupHandler(
    private val viewModel: DebugViewModel,
    private val group: ContactsGroup,
    // shared holder of the lead key, read when the response arrives
    private val leadRef: Ref.LongRef
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "AddLeadsToLeadGroup", 6, 36)
        // The lead key is read when the response arrives and is wrapped by arrayListOf for the removal
        // call.
        WebApiClient.removeLeadPKsFromLeadGroup(
            group.groupPK.toString(),
            arrayListOf(leadRef.element.toString()),
            RemoveLeadsFromGroupHandler(viewModel)
        )
    }
}
