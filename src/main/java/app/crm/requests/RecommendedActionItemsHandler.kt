/*
 * Logs the GetLeadRecommendedActionItems reply and parses its data as a list of PelraTecPathItem.
 * It then marks the first item completed for the lead whose key is in the shared holder, and
 * MarkActionItemCompletedHandler logs that reply.
 */
package app.crm.requests

import com.google.gson.Gson
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient
import kotlin.jvm.internal.Ref

class RecommendedActionItemsHandler(
    private val viewModel: DebugViewModel,
    // shared holder of the lead key, read when the response arrives
    private val leadRef: Ref.LongRef
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetLeadRecommendedActionItems", 6, 21)
        val gson = Gson()
        // Type token keeps the element type, so Gson builds PelraTecPathItem objects.
        val items: ArrayList<PelraTecPathItem>? = gson.fromJson(
            response.data.toString(),
            PelraTecItemListType().type
        )
        // A null parse or an empty list skips the completion call. The lead key is read from the
        // holder here rather than at construction, so a key set after this handler was built is
        // still used.
        items?.let { actionItems ->
            actionItems.firstOrNull()?.let { item ->
                WebApiClient.markActionPathItemCompleted(
                    item.pelraTecPathItemPK.toString(),
                    leadRef.element.toString(),
                    MarkActionItemCompletedHandler(viewModel)
                )
            }
        }
    }
}
