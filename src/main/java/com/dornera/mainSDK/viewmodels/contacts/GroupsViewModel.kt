/*
 * Holds the contact groups for a screen: it shows the cached copy first, then replaces it with the
 * server's list. It lets the user select groups, save or delete them, and add a prepared set of
 * contacts to every selected group. Selection lives on each ContactsGroup's selected flag inside
 * the LiveData list, so toggling changes the item in place and then reposts the list. setLeads
 * must run before addLeadsToSelectedGroups or getLeadsForSelectedGroups, because both read the
 * leadList it fills.
 */
package com.dornera.mainSDK.viewmodels.contacts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.AppState
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.network.ApiClient

class GroupsViewModel() : ViewModel() {

    private val groupsData = MutableLiveData<List<ContactsGroup>>()
    val groups: LiveData<List<ContactsGroup>>
        get() = groupsData

    private val leadList = mutableListOf<Contact>()

    var pendingRefresh = false

    /**
     * The cache load is started before the network request, so the cached list can fill the screen
     * until the server's list replaces it.
     */
    init {
        loadCachedGroups()
        // Refresh groups from the server
        fetchGroups()
    }

    /**
     * Reload this list
     */
    fun refresh() {
        fetchGroups()
    }

    /**
     * g is a position in the current list, and an out-of-range value throws. Flipping the flag
     * alone emits nothing, so the same list is set again to notify observers.
     */
    fun toggleSelection(g: Int) {
        val list = groupsData.value ?: return
        list[g].selected = !list[g].selected
        groupsData.value = list
    }

    fun saveGroup(group: ContactsGroup) {
        saveGroupRemote(group)
    }

    /**
     * The delete request is sent, and the group is removed locally without waiting for the server
     * reply. Nothing happens when no list has been loaded yet.
     */
    fun removeGroupAt(g: Int) {
        val list = groupsData.value as MutableList<ContactsGroup>?
        list?.let {
            deleteGroupRemote(list[g])
            list.removeAt(g)
            groupsData.value = list
        }
    }

    /**
     * Method used to prepare a list of contacts to be added to groups
     */
    fun setLeads(leads: List<Contact>) {
        // Clearing first makes each call replace the previous leads rather than add to them.
        leadList.clear()
        leadList.addAll(leads)
    }

    /**
     * Method to ask ApiClient to add contacts in the leadlist in the selected groups.
     */
    fun addLeadsToSelectedGroups() {
        // One request goes out per selected group, and each carries the current leadList.
        groupsData.value?.forEach {
            if (it.selected) addLeadsToGroup(it)
        }
    }

    /**
     * Method that returns (unique) contacts for the selected groups
     */
    fun getLeadsForSelectedGroups(): ArrayList<Contact> {
        // Starts from the prepared leads, then adds a selected group's contact only when no
        // contact already in the result has an equal phone1. For example, leads [A(111)] and a
        // selected group [B(111), C(222)] give [A, C]. The leads themselves are not compared with
        // each other.
        val groupedLeads = ArrayList<Contact>()
        groupedLeads.addAll(leadList)
        groupsData.value?.forEach { group ->
            if (group.selected) {
                // Add to unique array. Contacts are compared by their first phone number.
                group.contacts.forEach { contact ->
                    if (groupedLeads.isNotEmpty()) {
                        var found = false
                        groupedLeads.forEach {
                            if (it.phone1 == contact.phone1) {
                                found = true
                            }
                        }
                        if (!found) {
                            groupedLeads.add(contact)
                        }
                    } else {
                        groupedLeads.add(contact)
                    }
                }
            }
        }
        return groupedLeads
    }

    /**
     *
     * ============== Helpers ==============
     * */

    private fun addLeadsToGroup(group: ContactsGroup) {
        // Copying means a later setLeads call cannot change the list passed to this request.
        val list = ArrayList<Contact>()
        list.addAll(leadList)
        ApiClient.EventApi.addContactsToGroup(group.groupPK.toString(), list) { _ ->
        }
    }

    /**
     *
     * ============== Load data ============
     * */
    private fun loadCachedGroups() {
        // Both this callback and fetchGroups use setValue, which LiveData only allows on the main
        // thread.
        AppState.CategoryCacheHolder.loadGroups {
            groupsData.value = it
        }
    }

    private fun fetchGroups() {
        // Only a successful response with data is parsed: the data is turned into text and read by
        // Gson as a list of ContactsGroup. A parse exception is swallowed, so the earlier list
        // stays on screen.
        ApiClient.EventApi.getGroups { response ->
            if (response.success) {
                response.data?.let { data ->
                    try {
                        // Parse list of groups
                        val type = object : TypeToken<ArrayList<ContactsGroup>>() {}.type
                        val parsed = Gson().fromJson<ArrayList<ContactsGroup>>(data.toString(), type)
                        parsed?.let { list ->
                            // Create or update cached data
                            AppState.CategoryCacheHolder.saveGroups(list)
                            groupsData.value = list
                        }
                    } catch (e: Exception) { }
                }
            }
        }
    }

    /**
     * Save remote group data
     */
    private fun saveGroupRemote(group: ContactsGroup) {
        // The analytics event is logged and the groups are re-fetched whatever the save response
        // says.
        ApiClient.EventApi.saveGroup(group) { _ ->
            AnalyticsTracker.logEvent(AnalyticsTracker.groupSavedEvent()) // Analytics
            fetchGroups()
        }
    }

    /**
     * Delete remote group
     */
    private fun deleteGroupRemote(group: ContactsGroup) {
        // The reply is ignored, because removeGroupAt has already dropped the group locally.
        ApiClient.EventApi.deleteGroup(group.groupPK.toString()) { _ ->
        }
    }

}
