/*
 * Keeps the contact groups fetched from the web API, lets the screen select, rename, add and
 * delete them, and gathers the contacts to act on. Fetched groups replace the private groups list,
 * which is then published through groupsData; after the first successful fetch both hold the same
 * list object, so reading either gives the same groups. Create and rename refetch when the server
 * answers, while deletes and contact additions ignore the reply. LiveData.setValue must run on the
 * main thread, so publishing methods and API callbacks have to run there.
 */
package contactgroups

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import app.core.ContactApi
import app.core.StatReporter
import app.network.WebApiClient
import java.io.Serializable

class ContactGroupsViewModel : ViewModel() {

    private val groupsData = MutableLiveData<List<ContactsGroup>>()
    private val groups = ArrayList<ContactsGroup>()
    /**
     * Contacts from setContacts; they are sent to selected groups and are the base of
     * getSelectedContacts.
     */
    private val contacts = ArrayList<Contact>()

    var selectionActive = false
    var allSelected = false
    var pending = false
    var enabled = true

    init {
        fetchGroups()
    }

    private fun fetchGroups() {
        // On failure, a null payload or a parse error, the current groups and LiveData stay as
        // they were.
        WebApiClient.getLeadGroups { result: WebAPIResponse ->
            if (result.success) {
                val dataObject = result.data
                if (dataObject != null) {
                    try {
                        //put data into gson class
                        val definedGroups: ArrayList<ContactsGroup>? = Gson().fromJson(dataObject.toString(), ContactsGroupListTypeToken().getType())
                        if (definedGroups != null) {
                            ContactApi.updateContactGroups(definedGroups)

                            // The list is refilled in place, not reassigned, so the object already
                            // published through groupsData stays the same.
                            groups.clear()
                            groups.addAll(definedGroups)

                            groupsData.value = groups
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    }

    fun refresh() {
        fetchGroups()
    }

    fun toggleSelection(index: Int) {
        try {
            // An out-of-range index throws here and is only printed, leaving the selection
            // unchanged.
            val group: ContactsGroup? = groups.get(index)
            group!!.selected = !group.selected

            groupsData.value = groups
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun renameGroup(index: Int, newName: String) {
        // The name changes locally at once; createGroup then sends the whole group and refetches,
        // replacing this list when the reply comes. An out-of-range index is not caught here.
        groups.get(index).name = newName
        createGroup(groups.get(index))
        groupsData.value = groups
    }

    fun setContacts(contacts: Serializable?) {
        if (contacts != null) {
            // A non-null argument must be an ArrayList of Contact or the cast throws; null keeps
            // the current contacts.
            val list = contacts as ArrayList<Contact>
            this.contacts.clear()
            this.contacts.addAll(list)
        }
    }

    fun addGroup(group: ContactsGroup) {
        createGroup(group)
    }

    fun addSelectedContacts(response: () -> Unit) {
        // Before the first successful fetch this is null and response is never called.
        val groups = groupsData.value

        if (groups != null) {
            for (group in groups) {
                if (group.selected) {
                    addContactsToGroup(group)
                }
            }
            // Runs as soon as the requests are sent, not when they finish.
            response()
        }
    }

    fun removeGroup(index: Int) {
        try {
            // The delete is sent before the local removal and its reply is not awaited, so the row
            // goes whatever the server answers.
            deleteGroup(groups.get(index))
            groups.removeAt(index)
            groupsData.value = groups

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun deleteSelectedGroups() {
        val deadGroups: MutableList<ContactsGroup> = ArrayList<ContactsGroup>()
        val buffer: MutableList<ContactsGroup> = ArrayList<ContactsGroup>()

        // Example: groups [A selected, B, C selected] send deletes for A and C and leave [B].
        for (group in groups) {
            if (group.selected) {
                deadGroups.add(group)
            } else {
                buffer.add(group)
            }
        }

        for (group in deadGroups) {
            deleteGroup(group)
        }

        groups.clear()
        groups.addAll(buffer)
        groupsData.value = groups
    }

    fun clearSelection() {
        for (group in groups) {
            group.selected = false
        }

        groupsData.value = groups
    }

    fun getGroup(index: Int): ContactsGroup? {
        return groups.get(index)
    }

    fun getGroups(): LiveData<List<ContactsGroup>> {
        return groupsData
    }

    fun getSelectedContacts(): ArrayList<Contact> {
        // Starts from the setContacts contacts, then adds members of selected groups unless a
        // listed contact has the same phone1. Example: contacts [x, phone 1], selected group [y,
        // phone 1; z, phone 2] gives [x, z]; as the list grows, duplicates within one group drop
        // too.
        var contacts: ArrayList<Contact> = ArrayList()
        contacts.addAll(this.contacts)

        val groups = groupsData.value

        if (groups != null) {
            for (group in groups) {
                //only get contacts from selected groups
                if (group.selected) {
                    for (contact in group.contacts) {
                        //check if already in the list, add if not
                        if (!contacts.isEmpty()) {
                            var inList = false
                            for (existingContact in contacts) {
                                if (existingContact.phone1 == contact.phone1) {
                                    inList = true
                                }
                            }
                            if (!inList) {
                                contacts.add(contact)
                            }
                        } else {
                            contacts.add(contact)
                        }
                    }
                }
            }
        }
        return contacts
    }

    fun getGroupName(index: Int): String {
        return groups.get(index).name ?: ""
    }

    fun getFirstSelectedIndex(): Int {
        // Each selected group overwrites selectedIndex, so with groups 1 and 3 selected this
        // returns 3; it returns 0 when nothing is selected.
        var selectedIndex: Int = 0
        var index = 0

        for (group in groups) {
            if (group.selected) {
                selectedIndex = index
            }
            index++
        }
        return selectedIndex
    }

    fun getSelectedCount(): Int {
        var selected = 0
        // Reads groupsData, so the count is 0 before the first successful fetch.
        val groups = groupsData.value

        if (groups != null) {
            for (group in groups) {
                if (group.selected) {
                    selected++
                }
            }
        }
        return selected
    }

    fun toggleGroupAt(index: Int) {
        val groups = groupsData.value
        if (groups != null) {
            // The List is read-only but its groups are mutable; setting the value again notifies
            // observers. An out-of-range index throws.
            groups.get(index).selected = !groups.get(index).selected
            groupsData.value = groups
        }
    }

    private fun createGroup(group: ContactsGroup) {
        WebApiClient.addUpdateLeadGroup(group) { result: WebAPIResponse ->
            StatReporter.incrementStat("Lead_Groups_Created");
            fetchGroups()
        }
    }

    private fun addContactsToGroup(group: ContactsGroup) {
        // Sending a copy keeps a later setContacts from changing the list handed to this request.
        val set = ArrayList<Contact>()
        set.addAll(contacts)
        WebApiClient.addContactsToLeadGroup(group.groupPK.toString(), set) { result: WebAPIResponse -> }
    }

    private fun deleteGroup(group: ContactsGroup) {
        WebApiClient.deleteLeadGroup(group.groupPK.toString()) { result: WebAPIResponse -> }
    }

    /**
     * Subclassing TypeToken keeps ArrayList<ContactsGroup> available at runtime for Gson.
     */
    private class ContactsGroupListTypeToken : TypeToken<ArrayList<ContactsGroup>>() {
    }

    fun hasSingleSelection(): Boolean {
        return groups.count { it.selected } == 1
    }
}
