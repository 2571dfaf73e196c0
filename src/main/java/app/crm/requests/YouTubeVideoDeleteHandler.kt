package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

/**
 * Logs under "DeleteYouTubeVideo" using the response given at construction, not the argument
 * passed to invoke.
 */
internal class YouTubeVideoDeleteHandler(
    private val viewModel: DebugViewModel,
    private val response: WebAPIResponse,
) : Function1<WebAPIResponse, Unit> {
    override fun invoke(it: WebAPIResponse) {
        viewModel.addDebugResult(response, "DeleteYouTubeVideo", 7, 6)
    }
}
