/*
 * Holds one contact group in LiveData and changes it in place for selection and deletion. Each
 * change mutates the current ContactsGroup and reassigns it to group, so observers are notified
 * even though the object is the same. Deletions send a server removal request and update the local
 * list without waiting, since the reply callback is empty. Group operations do nothing until
 * restoreGroup supplies a group.
 */
package app.contacts2

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.WebApiClient
import com.google.gson.Gson
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import java.util.ArrayList

class ContactGroupViewModel : ViewModel() {
    private val group = MutableLiveData<ContactsGroup>()
    private var firstLoad = true
    /**
     * Only stored and returned; it changes no contact's selected flag.
     */
    private var selectAll = false

    fun getGroup() = group as LiveData<ContactsGroup>

    fun getGroupName() = group.value?.name ?: ""

    /**
     * response runs only while a group is held; exceptions from serialising or from the callback
     * are printed and swallowed.
     */
    fun exportGroupJson(response: (String) -> Unit) {
        group.value?.let {
            try {
                response(Gson().toJson(it))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Throws ClassCastException for any other Parcelable type; null keeps the current group.
     */
    fun restoreGroup(value: Parcelable?) {
        if (value != null) {
            group.value = value as ContactsGroup
        }
    }

    fun getContactCount() : Int {
        return group.value?.let {
            if (it.contacts == null) 0
            else it.contacts.size
        } ?: 0
    }

    fun getSelectedCount() : Int {
        return group.value?.let {
            it.contacts.count { it.selected }
        } ?: 0
    }

    fun getSelectAll() = selectAll

    /**
     * The first call only clears firstLoad and fetches nothing; the second and later calls reload
     * the group from the server.
     */
    fun loadOnce() {
        if (!firstLoad)
            return loadGroupFromServer()
        firstLoad = false
    }

    private fun loadGroupFromServer() {
        group.value?.let {
            WebApiClient.getLeadGroup(it.groupPK.toString()) { response ->
                if (response.success && response.data != null) {
                    try {
                        val updatedGroup = Gson().fromJson(response.data.toString(), ContactsGroup::class.java)
                        group.value = updatedGroup
                    } catch(e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun deleteContact(i: Int) {
        group.value?.let {
            var contacts = ArrayList<Contact>()
            try {
                // Reading the index first means an out-of-range i throws before any server request
                // or local removal.
                contacts.add(it.contacts[i])
                deleteContactsOnServer(contacts)

                it.contacts.removeAt(i)
                group.value = it
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun deleteAllContacts() {
        group.value?.let {
            deleteContactsOnServer(it.contacts)
            it.contacts.clear()
            group.value = it
        }
    }

    fun deleteSelectedContacts() {
        group.value?.let {
            val delContacts = ArrayList<Contact>()
            val keepContacts = ArrayList<Contact>()

            // Splits contacts by their selected flag; with none selected, an empty removal list is
            // still sent.
            it.contacts.map {
                if (it.selected)
                    delContacts.add(it)
                else
                    keepContacts.add(it)
            }

            deleteContactsOnServer(delContacts)

            it.contacts.clear()
            it.contacts.addAll(keepContacts)

            group.value = it
        }
    }

    private fun deleteContactsOnServer(contacts: ArrayList<Contact>?) {
        group.value?.let {
            // A null list is sent as an empty one.
            WebApiClient.removeContactsFromLeadGroup(it.groupPK.toString(), contacts ?: ArrayList()) {
            }
        }
    }

    fun deselectAll() {
        group.value?.let {
            it.contacts.map { it.selected = false }
            group.value = it
        }
    }

    fun toggleContactSelection(position: Int) {
        group.value?.let {
            try {
                // An out-of-range position is caught and printed without notifying observers.
                var contact = it.contacts[position]
                contact.selected = !contact.selected
                group.value = it
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setSelectAll(b: Boolean) {
        selectAll = b
    }
}
