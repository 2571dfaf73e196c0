/*
 * Ends the reminder chain by logging the DeleteReminders reply as a debug result.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse

class DeleteRemindersHandler(
    private val viewModel: DebugViewModel
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "DeleteReminders", 6, 25)
    }
}
