package app.crm.requests

import com.google.gson.Gson
import com.dornera.mainSDK.data.models.actionpath.PelraTecReminder
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.network.WebApiClient
import ie.i_2

/**
 * Logs the reminders and then deletes one of them.
 */
class GetRemindersHandler(
    private val viewModel: DebugViewModel
) : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {
        viewModel.handleResponse(response, "GetReminders", 6, 24)
        val gson = Gson()
        // Declared non-null, so a null parse result fails here.
        val reminders: ArrayList<PelraTecReminder> = gson.fromJson(
            response.data.toString(),
            LeadReminderListType().type
        )
        i_2.s(reminders)?.let { reminder ->
            val reminderPKs = arrayListOf(reminder.reminderPK ?: "")
            WebApiClient.deleteReminders(
                reminderPKs,
                DeleteRemindersHandler(viewModel)
            )
        }
    }
}
