/*
 * Logs an action-path response and parses it as a PelraTecPath. If parsing yields an object, it
 * asks WebApiClient to assign the lead held in leadRef to that path. The abandon request for the
 * same lead is issued whether or not a path was parsed, right after the assign call. Each
 * follow-up response is logged by its own nested handler.
 */
package app.crm.requests

import com.google.gson.Gson
import com.dornera.mainSDK.data.models.actionpath.PelraTecPath
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient
import kotlin.jvm.internal.Ref

internal class PelraTecPathHandler(
    private val viewModel: DebugViewModel,
    private val leadRef: Ref.LongRef,
) : Function1<WebAPIResponse, Unit> {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetPelraTecPath", 6, 18)

        // Gson yields null for empty JSON; in that case the assign request is skipped and only the
        // abandon request follows.
        val actionPath = Gson().fromJson(response.data.toString(), PelraTecPath::class.java)

        // Assign Lead to Action Path
        actionPath?.let {
            WebApiClient.assignLeadToActionPath(
                actionPath.actionPathPK.toString(),
                leadRef.element.toString(),
                PelraTecPathAssignHandler(viewModel)
            )
        }

        // Abandon Lead Action Path
        WebApiClient.abandonPelraTecPath(leadRef.element.toString(), PelraTecPathAbandonHandler(viewModel))
    }

    private class PelraTecPathAssignHandler(
        private val viewModel: DebugViewModel,
    ) : Function1<WebAPIResponse, Unit> {
        override fun invoke(response: WebAPIResponse) {
            viewModel.addDebugResult(response, "AssignLeadToActionPath", 6, 19)
        }
    }

    private class PelraTecPathAbandonHandler(
        private val viewModel: DebugViewModel,
    ) : Function1<WebAPIResponse, Unit> {
        override fun invoke(response: WebAPIResponse) {
            viewModel.addDebugResult(response, "AbandonPelraTecPath", 6, 20)
        }
    }


}
