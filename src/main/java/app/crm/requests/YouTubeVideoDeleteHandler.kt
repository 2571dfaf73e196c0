/*
 * Callback with no follow-up request: each response is only handed to the debug view model, and
 * nothing else happens after the delete.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

/**
 * Logs the delete response under "DeleteYouTubeVideo".
 */
internal class YouTubeVideoDeleteHandler(
    private val viewModel: DebugViewModel,
) : Function1<WebAPIResponse, Unit> {
    override fun invoke(it: WebAPIResponse) {
        viewModel.addDebugResult(it, "DeleteYouTubeVideo", 7, 6)
    }
}
