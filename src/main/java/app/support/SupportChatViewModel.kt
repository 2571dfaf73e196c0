/*
 * Keeps one support conversation, restored from JSON, and publishes its messages through LiveData.
 * restoreConversation has to run first: every other action does nothing while requestConversation
 * is null. sendMessage posts a reply and, on success, calls loadMessages, which fetches all
 * responses, reverses their order and publishes them. canLoadNewer is false only while a fetch is
 * in flight.
 */
package app.support

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.messages.RequestConversation
import com.dornera.mainSDK.data.models.messages.SupportResponseMessage
import java.util.ArrayList

class SupportChatViewModel : ViewModel() {

    var requestConversation: RequestConversation? = null
        private set

    /**
     * Returns the same value as the requestConversation property.
     */
    fun getConversation(): RequestConversation? = requestConversation

    var canLoadOlder:Boolean = true
    var canLoadNewer:Boolean = true

    private val messagesData = MutableLiveData<List<SupportResponseMessage>>()
    val messages: LiveData<List<SupportResponseMessage>> get() = messagesData


    fun sendMessage(message: String, failed: () -> Unit = {}) {
        requestConversation?.let {
            // Both keys are sent as strings, and failed runs only when the server reports no
            // success.
            WebApiClient.instance.addResponseToSupportRequest(it.mainFK.toString(), it.supportRequestPK.toString(), message){
                if(it.success) {
                    loadMessages()
                } else {
                    failed()
                }
            }
        }
    }

    fun loadOlderMessages(){

        requestConversation?.let {
            canLoadOlder = false
            WebApiClient.instance.getSupportRequest(it.supportRequestPK.toString()){

            }
        }
    }

    fun loadMessages() {
        requestConversation?.let {
            canLoadNewer = false
            WebApiClient.instance.getSupportResponses(it.supportRequestPK.toString()){
                // The list starts empty and is published in every case, so a failed request or a
                // parse error clears the messages shown.
                var allMessages = ArrayList<SupportResponseMessage>()
                // This is reset as soon as any response arrives, whether or not it succeeded.
                canLoadNewer = true
                if(it.success){
                    it.data?.let {data ->
                        try {
                            val listType = object : TypeToken<ArrayList<SupportResponseMessage>>() {}.type
                            // The payload is parsed from its toString form as a JSON array of
                            // messages.
                            val messages: ArrayList<SupportResponseMessage> = Gson().fromJson(data.toString(), listType)

                            // revert the order
                            var count = messages.size - 1
                            // Walking from the last index down reverses the order, for example [a,
                            // b, c] becomes [c, b, a].
                            while (count >= 0) {
                                var message = messages.get(count)
                                allMessages.add(message)
                                count--
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }

                // Assigning value is LiveData's setValue, so this callback must run on the main
                // thread.
                messagesData.value = allMessages
            }
        }
    }

    /**
     * Null or malformed JSON keeps the previous conversation, and the error is only printed.
     */
    fun restoreConversation(json:String?) {
        json?.let {
            try{
                requestConversation = Gson().fromJson(it, RequestConversation::class.java)
            }
            catch(ex:Exception){
                ex.printStackTrace()
            }
        }
    }
}
