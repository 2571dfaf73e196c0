/*
 * Loads a contact's lead logs from the web API and publishes them as LiveData. setContact stores
 * the contact and starts a load, refresh repeats the load for the stored contact, and each
 * response replaces the whole published list.
 */
package app.ui.lead

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.LeadLog
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import java.io.Serializable
import app.network.WebApiClient

class LeadLogsViewModel : ViewModel() {

    private val liveLogs = MutableLiveData<ArrayList<LeadLog>>()
    private var contact = Contact()

    fun getLogs(): LiveData<ArrayList<LeadLog>> {
        return liveLogs
    }

    fun refresh() {
        loadLogs()
    }

    /**
     * A null argument keeps the previous contact, an empty Contact() at first, but still starts a
     * load.
     */
    fun setContact(serializable: Serializable?) {
        serializable?.let { contact = it as Contact }
        loadLogs()
    }

    private fun loadLogs() {
        // The callback always publishes a list: a failed response, null data or a parse error each
        // publish an empty list, which clears earlier entries.
        WebApiClient.getInstance().getLeadLogs(contact.leadPK.toString()) { response: WebAPIResponse ->
            var leadLogs = ArrayList<LeadLog>()
            if (response.success && response.data != null) {
                try {
                    // The response data is turned back into a JSON string and parsed as a list of
                    // LeadLog.
                    leadLogs = Gson().fromJson(response.data.toString(), object : TypeToken<ArrayList<LeadLog>>() {}.type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            liveLogs.value = leadLogs
        }
    }
}
