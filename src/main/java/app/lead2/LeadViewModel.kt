/*
 * Holds one lead contact for a screen and schedules reminders for it through WebApiClient. Either
 * setContactPk or restoreLead must run before scheduleReminder, because the reminder uses whatever
 * leadPK the contact holds at call time.
 */
package app.lead2

import androidx.lifecycle.ViewModel
import app.network.WebApiClient
import com.google.gson.Gson
import com.dornera.mainSDK.data.models.contacts.Contact

class LeadViewModel : ViewModel() {

    private var contact = Contact()

    var leadStatus = 0
    var leadRating = 0
    var leadSource = 0
    var leadType = 0
    var leadScore = 0

    /**
     * The API result becomes (true, null) on success or (false, userMessage) on failure.
     */
    fun scheduleReminder(title:String, message:String, dateToSend:String, response:(sucess:Boolean, message:String?)->Unit){
        WebApiClient.instance.scheduleLeadReminder(contact.leadPK.toString(), title, message, dateToSend){
            if(it.success)
                response(true, null)
            else
                response(false, it.userMessage)
        }
    }

    fun setContactPk(pk:Long){
        contact.leadPK = pk
    }

    /**
     * A null string or unparsable JSON leaves the current contact unchanged, since the exception
     * is swallowed.
     */
    fun restoreLead(leadJson: String?) {
        leadJson?.let{
            try {
                contact = Gson().fromJson(leadJson, Contact::class.java)
            }
            catch (ex:Exception){

            }
        }
    }
}
