/*
 * Gson list type token for PelraTecReminder, used by GetRemindersHandler.
 */
package app.crm.requests

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.actionpath.PelraTecReminder

class LeadReminderListType : TypeToken<ArrayList<PelraTecReminder>>()
