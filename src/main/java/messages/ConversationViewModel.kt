/*
 * Holds the support conversation list as LiveData for a screen to observe. Construction starts two
 * loads, local requests first and then the web list. Each load replaces the whole list when its
 * callback fires, so whichever arrives last is shown. Delete and JSON export find rows by position
 * in the current snapshot.
 */
package messages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ContactApi
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.messages.RequestConversation

class ConversationViewModel : ViewModel() {
    private val conversations = MutableLiveData<MutableList<RequestConversation>>()

    fun getConversations(): LiveData<MutableList<RequestConversation>> {
        return conversations
    }

    /**
     * Removes the row locally right after sending the web delete, without waiting for its result.
     * An out-of-range position is caught and logged, and the list stays unchanged.
     */
    fun deleteConversation(position: Int) {
        val snapshot = conversations.value
        try {
            if (snapshot != null) {
                val item = snapshot[position]
                WebApiClient.deleteSupportRequest(item.supportRequestPK.toString()) { }

                snapshot.removeAt(position)
                // Reassigning the same mutated list notifies observers of the change.
                conversations.value = snapshot
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun getConversationJson(position: Int, callback: (String) -> Unit) {
        val snapshot = conversations.value
        try {
            if (snapshot != null) {
                val item = snapshot[position]
                // The callback is not called at all when the list is null or the position is out
                // of range.
                callback(Gson().toJson(item))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun fetchConversations() {
        WebApiClient.getSupportRequests { resultWeb ->
            if (resultWeb.success && resultWeb.data != null) {
                try {
                    val listType = object : TypeToken<ArrayList<RequestConversation>>() {}.type
                    val arrConversations: ArrayList<RequestConversation> = Gson().fromJson(resultWeb.data.toString(), listType)
                    ContactApi.updateContacts(arrConversations)
                    val temp: ArrayList<RequestConversation> = ArrayList()
                    temp.addAll(arrConversations)
                    conversations.value = temp
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    private fun fetchRequests() {
        ContactApi.loadRequests { requests ->
            val temp: ArrayList<RequestConversation> = ArrayList()
            temp.addAll(requests)
            conversations.value = temp
        }
    }

    init {
        fetchRequests()
        fetchConversations()
    }
}
