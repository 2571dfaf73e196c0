/*
 * Logs a profile-picture upload response and then always requests deletion of the profile picture
 * for the lead id in leadRef. The content of the upload response does not affect the delete. The
 * nested handler logs the deletion response.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient
import kotlin.jvm.internal.Ref

internal class ProfilePictureUploadHandler(
    private val viewModel: DebugViewModel,
    private val leadRef: Ref.LongRef,
) : Function1<WebAPIResponse, Unit> {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "UploadLeadProfilePicture", 6, 14)

        WebApiClient.deleteLeadProfilePicture(leadRef.element.toString(), ProfilePictureDeleteHandler(viewModel))
    }

    private class ProfilePictureDeleteHandler(
        private val viewModel: DebugViewModel,
    ) : Function1<WebAPIResponse, Unit> {
        override fun invoke(response: WebAPIResponse) {
            viewModel.addDebugResult(response, "DeleteLeadProfilePicture", 6, 15)
        }
    }
}
