/*
 * Logs the GetReminders reply and parses its data as a list of PelraTecReminder. It then deletes
 * the first reminder by its key, and DeleteRemindersHandler logs that reply.
 */
package app.crm.requests

import com.google.gson.Gson
import com.dornera.mainSDK.data.models.actionpath.PelraTecReminder
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient

class GetRemindersHandler(
    private val viewModel: DebugViewModel
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.addDebugResult(response, "GetReminders", 6, 24)
        val gson = Gson()
        // Declared nullable, since the parse result may be null.
        val reminders: ArrayList<PelraTecReminder>? = gson.fromJson(
            response.data.toString(),
            LeadReminderListType().type
        )
        // A null parse or an empty list sends no delete request. Only the first reminder is
        // deleted, and a null key is sent as an empty string.
        reminders?.firstOrNull()?.let { reminder ->
            val reminderPKs = arrayListOf(reminder.reminderPK ?: "")
            WebApiClient.deleteReminders(
                reminderPKs,
                DeleteRemindersHandler(viewModel)
            )
        }
    }
}
