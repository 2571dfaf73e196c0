/*
 * Logs the ScheduleLeadReminder reply, then requests that lead's reminders. GetRemindersHandler
 * then deletes the first reminder found.
 */
package app.crm.requests

import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient
import kotlin.jvm.internal.Ref

class ScheduleLeadReminderHandler(
    private val viewModel: DebugViewModel,
    // shared holder of the lead key, read when the response arrives
    private val leadRef: Ref.LongRef
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "ScheduleLeadReminder", 6, 23)
        // The lead key is read from the shared holder when this reply arrives.
        WebApiClient.getReminders(
            leadRef.element.toString(),
            GetRemindersHandler(viewModel)
        )
    }
}
