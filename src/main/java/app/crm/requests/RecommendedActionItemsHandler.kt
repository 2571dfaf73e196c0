package app.crm.requests

import com.google.gson.Gson
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient
import ie.i_2
import oe.k_2

/**
 * Logs recommended action items and then marks one of them completed for the lead.
 */
class RecommendedActionItemsHandler(
    private val viewModel: DebugViewModel,
    // shared holder of the lead key, read when the response arrives
    private val leadRef: k_2
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.handleResponse(response, "GetLeadRecommendedActionItems", 6, 21)
        val gson = Gson()
        // Type token keeps the element type, so Gson builds PelraTecPathItem objects.
        val items: ArrayList<PelraTecPathItem>? = gson.fromJson(
            response.data.toString(),
            PelraTecItemListType().type
        )
        // The lead key is read only at this point, so it must be set before the response arrives.
        items?.let { actionItems ->
            i_2.s(actionItems)?.let { item ->
                WebApiClient.markActionPathItemCompleted(
                    item.pelraTecPathItemPK.toString(),
                    leadRef.a.toString(),
                    MarkActionItemCompletedHandler(viewModel)
                )
            }
        }
    }
}
