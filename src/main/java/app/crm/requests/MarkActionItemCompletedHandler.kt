/*
 * Logs the MarkActionPathItemCompleted reply as a debug result, ending the chain begun by
 * RecommendedActionItemsHandler.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

class MarkActionItemCompletedHandler(
    private val viewModel: DebugViewModel
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "MarkActionPathItemCompleted", 6, 22)
    }
}
