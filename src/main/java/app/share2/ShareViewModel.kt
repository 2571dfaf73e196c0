/*
 * Holds a share screen's state: the item being shared, one contact or a list of contacts, an
 * enabled flag and an icon. Contacts arrive as JSON through loadContact and loadContacts and leave
 * as JSON through the two get methods. Those methods call back only when there is something to
 * send. A sample page is taken from the share item and turned into an encoded URL string.
 */
package app.share2

import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel
import app.core.WebHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.sample.SamplePage
import com.dornera.mainSDK.data.models.sharable.ShareItem

class ShareViewModel: ViewModel() {

    var shareItem: ShareItem? = null
    var contact: Contact? = null
        /**
         * Set only by loadContact, so it is either null or parsed from JSON.
         */
        private set
    var enabled = false

    /**
     * No callback when contact is null; a serialization error is printed and gives no callback.
     */
    fun getContactJson(response: (String) -> Unit) {
        contact?.let {
            try {
                val json = Gson().toJson(contact)
                response(json)
            }
            catch(ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun getContactsJson(response: (String) -> Unit) {
        if(contacts.isNotEmpty()) {
            try {
                val json = Gson().toJson(contacts)
                response(json)
            }
            catch(ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Calls back only when shareObject is a SamplePage. Any other type makes the cast throw, which
     * is printed, with no callback.
     */
    fun getSamplePage(response: (samplePage: SamplePage) -> Unit) {
        shareItem?.let { item ->
            item.shareObject?.let {
                try {
                    response(it as SamplePage)
                }
                catch(ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns an empty string when encodeBrackets gives null.
     */
    fun serializeSamplePage(samplePage: SamplePage): String {
        val url = WebHelper.buildSamplePageUrl(samplePage)
        return WebHelper.encodeBrackets(url) ?: ""
    }

    fun loadContact(contactJson: String?) {
        contactJson?.let { jsonString ->
            try {
                contact = Gson().fromJson(jsonString, ContactTypeToken().type)
            }
            catch(ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    class ContactTypeToken : TypeToken<Contact>() { }

    fun loadContacts(contactsJson: String?) {
        contactsJson?.let { jsonString ->
            try {
                // Clearing happens only after parsing succeeds, so bad or null JSON keeps the
                // current contacts.
                val jsonContacts: ArrayList<Contact> = Gson().fromJson(jsonString, ContactListTypeToken().type)
                contacts.clear()
                contacts.addAll(jsonContacts)
            }
            catch(ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Always the same list instance, refilled in place by loadContacts and read by
     * getContactsJson.
     */
    val contacts = ArrayList<Contact>()

    class ContactListTypeToken : TypeToken<ArrayList<Contact>>() { }

    var icon: Drawable? = null

}
