/*
 * Keeps the alerts shown on the alerts screen and the user's selection among them, and runs the
 * network lookups that open an alert's content. The list is rebuilt from AlertManager by
 * reloadAlerts, and every delete and load path ends with that call. The list is published through
 * alertsLiveData, and the lookups that take a position read its value. Selection and read flags
 * live on the Alert objects themselves, so toggleSelected and clearSelection change them in place
 * and repost the same list.
 */
package app.alerts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.AlertManager
import app.core.UserSessionManager
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.LeadOrderRequest
import com.dornera.mainSDK.data.models.messages.Alert
import com.dornera.mainSDK.data.models.messages.RequestConversation
import com.dornera.mainSDK.data.models.user.Badge

class AlertsViewModel : ViewModel() {

    /**
     * Holds the same list instance that alerts holds. Because it is set with postValue, readers of
     * value may see the new list only after the main thread applies it.
     */
    private val alertsLiveData: MutableLiveData<List<Alert>> = MutableLiveData()
    private var alerts = arrayListOf<Alert>()

    init {
        // Asks AlertManager to load alerts and fills the list only in the callback, so the
        // LiveData stays empty until then.
        initAlerts()
    }

    private fun getSelectedAlerts(): ArrayList<Alert>{
        val selected = arrayListOf<Alert>()
        for(a in alerts){ if(a.isSelected) selected.add(a) }
        return selected
    }

    /**
     * The callback gets the response data as text only on success, and gets the user message in
     * both cases.
     */
    private fun submitLeadOrder(request: LeadOrderRequest, callback: (String?, String?) -> Unit) {
        WebApiClient.instance.getContactOrder(request) { r ->
            callback(if (r.success) r.data?.toString() else null, r.userMessage)
        }
    }

    private fun initAlerts(){
         AlertManager.instance.loadAlerts(true){
             reloadAlerts()
         }
    }

    fun toggleSelected(position: Int, response:(Boolean) -> Unit){
        // For example, an unselected alert at position 2 becomes read and selected, and response
        // gets true. The read flag stays local until saveAlert passes it to AlertManager.
        alerts[position].read = true
        alerts[position].isSelected = !alerts[position].isSelected
        response(alerts[position].isSelected)
        alertsLiveData.postValue(alerts)
    }

    fun deleteAllAlerts(){
        // Removes only the alerts in the current list, which leaves out alert types hidden by the
        // filter.
        AlertManager.instance.removeAlerts(alerts)
        reloadAlerts()
    }

    fun deleteAlert(position: Int){
        AlertManager.instance.removeAlert(alerts[position])
        reloadAlerts()
    }

    fun deleteSelected(){
        if(hasSelected()) {
            AlertManager.instance.removeAlerts(getSelectedAlerts())
            reloadAlerts() }
    }

    fun deleteSelectedThen(response:() -> Unit ){
        // Reloads from AlertManager and calls response only after the list has been rebuilt.
        AlertManager.instance.loadAlerts(true) {
            reloadAlerts()
            response()
        }
    }

    fun clearSelection(){
        for(a in alerts){
            a.isSelected = false
        }
        alertsLiveData.postValue(alerts)
    }

    fun getAlert(position: Int,response:(Alert) -> Unit) {
        // Reads the last applied LiveData value. If there is no value yet, or the position is out
        // of range, response is never called.
        alertsLiveData.value?.let {
            try{
           val a =   it[position]
             a.read = true
                response(a)
            }catch (e: Exception) { }
        }
    }

    fun saveAlert(alert: Alert) {
        // Wraps the single alert in a list because AlertManager marks alerts read as a list.
        val selected = arrayListOf<Alert>()
        selected.add(alert)
        AlertManager.instance.markAlertsRead(selected)
    }

    fun reloadAlerts(){
        // Replaces the list with AlertManager's active alerts, dropping any selection flags that
        // are not kept there, and the alerts of the types hidden in the alert filter.
        alerts = ArrayList(AlertManager.instance.getActiveAlerts().filter { AlertTypeFilter.isShown(it.type) })
        alertsLiveData.postValue(alerts)
    }

    fun hasSelected() = getSelectedAlerts().size > 0
    val selectedCount: Int get() = getSelectedAlerts().size

    fun getAlerts() : LiveData<List<Alert>>{
        return alertsLiveData
    }


    fun fetchContact(pk: Long, response: (Boolean, Contact, String?) -> Unit) {
        WebApiClient.instance.getUserLead(pk.toString(), false) { r ->
            if (r.success) {
                // Null data gives false with an empty Contact and the server message. A parse
                // failure gives false with no message.
                if (r.data == null) response(false, Contact(), r.userMessage)
                r.data?.let {
                    try { response(true, Gson().fromJson(it.toString(), Contact::class.java), null) }
                    catch (e: Exception) { response(false, Contact(), null) }
                }
            } else response(false, Contact(), r.userMessage)
        }
    }


    fun fetchLeadOrder(position: Int, response: (String?, String?) -> Unit){
        // This default request is still submitted if the list is unset, the content key is null or
        // parsing fails.
        var o = LeadOrderRequest() //empty
        alertsLiveData.value?.let { list ->
            val json = list[position].contentKey
            json?.let {
                try{ o = Gson().fromJson(json, LeadOrderRequest::class.java)}
                catch (e: Exception){ e.printStackTrace() }
            }
        }
        submitLeadOrder(o) { json, userMsg ->
            response(json, userMsg)}
    }

    fun getContentKey(position: Int, response: (String) -> Unit ){
        alertsLiveData.value?.let { list ->
            val json = list[position].contentKey
            json?.let {
                response(it)
            }
    }
    }

    fun fetchConversation( type: Int,  response:( String)->Unit) {
        WebApiClient.instance.getSupportRequest(type.toString()) { r ->
            if (r.success) {
                r.data?.let {
                    try {
                        // Passes the data through RequestConversation, so response gets Gson's
                        // serialized form of it. If the request fails, the data is null or parsing
                        // fails, response is not called.
                        val c = Gson().fromJson<RequestConversation>(
                            it.toString(),
                            object : TypeToken<RequestConversation>() {}.type
                        )
                        response(Gson().toJson(c))
                    } catch (e: Exception) { }
                }
            }
        }
    }

    fun fetchBadge(key: String?,response: (Badge)->Unit) {
        // A null key skips the request, and response is never called.
        key?.let {
            // With no current user the safe call yields null, and toString sends the text "null"
            // as the user key.
            val userPk = UserSessionManager.instance.getCurrentUser()?.mainPK.toString()
            WebApiClient.instance.getUserBadge(key, userPk){ r->
                if(r.success){
                    r.data?.let {
                        try {
                            val b = Gson().fromJson<Badge>(it.toString(), object : TypeToken<Badge>() {}.type)
                            response(b) } catch (e: Exception) {}
                    }
                }
            }
        }
    }





}
