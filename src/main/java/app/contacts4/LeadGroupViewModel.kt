/*
 * Holds one lead and the groups it belongs to, loaded from the web API and published through
 * LiveData. setLead stores the lead and loads its groups, and refresh reloads them. removeGroup
 * sends a removal request and drops the group locally. The same ArrayList instance is published
 * every time.
 */
package app.contacts4

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.WebApiClient
import com.google.gson.Gson
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import java.io.Serializable

class LeadGroupViewModel : ViewModel() {

    private var lead: Contact = Contact()
    private val leadGroups = ArrayList<ContactsGroup>()
    private val leadGroupsLiveData = MutableLiveData<ArrayList<ContactsGroup>>()

    private fun loadLeadGroups() {
        WebApiClient.getGroupsForLead(lead.leadPK.toString(), { response ->
            leadGroups.clear()
            // leadGroups is cleared before this check, so a failed call or a parse error publishes
            // an empty list.
            if (response.success) {
                response.data?.let {
                    try {
                        val groups = Gson().fromJson<ArrayList<ContactsGroup>>(it.toString(), ContactsGroupListType().type)
                        leadGroups.addAll(groups)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            getLeadGroupsLiveData().value = leadGroups
        })
    }

    /**
     * Sends a request removing the lead from the given group; the reply is ignored.
     */
    private fun saveLeadToGroup(group: ContactsGroup) {
        val modifiedContacts = ArrayList<Contact>()
        modifiedContacts.add(lead)
        WebApiClient.removeContactsFromLeadGroup(group.groupPK.toString(), modifiedContacts, EmptyResponseCallback)
    }

    /**
     * Position must be a valid index; the local list shrinks at once without waiting for the
     * server.
     */
    fun removeGroup(position: Int) {
        val group = leadGroups[position]
        saveLeadToGroup(group)
        leadGroups.removeAt(position)
        leadGroupsLiveData.value = leadGroups
    }

    fun getLeadList(): Serializable {
        val result = ArrayList<Contact>()
        result.add(lead)
        return result
    }

    fun getLeadGroupsLiveData(): MutableLiveData<ArrayList<ContactsGroup>> {
        return leadGroupsLiveData
    }

    fun refresh() {
        loadLeadGroups()
    }

    /**
     * A null argument keeps the current lead, initially an empty Contact, and still reloads.
     */
    fun setLead(serializable: Serializable?) {
        serializable?.let {
            this.lead = it as Contact
        }

        loadLeadGroups()
    }
}
