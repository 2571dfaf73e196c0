/*
 * Keeps every loaded contact in allContacts and publishes a filtered, sorted subset,
 * visibleContacts, through contactsLiveData. On construction it reads ContactFilterState, loads
 * contacts through ContactApi and starts a network fetch. The ContactApi and network callbacks and
 * searchContacts all end in rebuildVisibleList. Both lists hold the same Contact instances, so
 * selection flags set by toggleSelection outlast filtering and searching, and selectedCount is
 * recounted over allContacts.
 */
package app.contacts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ContactApi
import app.core.ContactFilterState
import app.core.ThemeManager2
import app.format.ContactComparator
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.Contact
import java.util.Collections
import java.util.Locale

class ContactsViewModel : ViewModel() {
    private val allContacts = mutableListOf<Contact>()
    private val visibleContacts = mutableListOf<Contact>()
    private val contactsLiveData = MutableLiveData<List<Contact>>()
    /**
     * Counts selected contacts in allContacts, including ones hidden by filters; only
     * toggleSelection updates it.
     */
    private var selectedCount = 0
    private var singleSelect = false
    init {
        // Loaded first because rebuildVisibleList, reached from both calls below, reads statuses,
        // types and show flags from it.
        ContactFilterState.load()
        loadContacts()

        fetchContacts(null)
    }

    fun getContactsLiveData(): LiveData<List<Contact>> = contactsLiveData

    fun getSelectedCount(): Int = selectedCount

    /**
     * A contact is kept only when its statusFK matches an active status, so with no statuses the
     * result is empty. With status 1 active and status 2 inactive, contacts with statusFK 1 stay,
     * and those with 2 or 3 are dropped.
     */
    private fun filterByStatus(leads: List<Contact>): List<Contact> {
        val filtered = mutableListOf<Contact>()
        if (leads.isNotEmpty()) {
            for (lead in leads) {
                if (ContactFilterState.statuses.isNotEmpty()) {
                    for (status in ContactFilterState.statuses) {
                        if (lead.statusFK == status.id) {
                            if (status.isActive()) {
                                filtered.add(lead)
                            }
                        }
                    }
                }
            }
        }

        return filtered
    }

    /**
     * When no contact types exist, every contact passes; otherwise a contact needs a typeFK that
     * matches an active type.
     */
    private fun filterByType(leads: List<Contact>): List<Contact> {
        val sortedList = mutableListOf<Contact>()

        if (leads.isNotEmpty()) {
            for (lead in leads) {
                if (ContactFilterState.contactTypes.isNotEmpty()) {
                    for (type in ContactFilterState.contactTypes) {
                        if (lead.typeFK == type.id) {
                            if (type.isActive()) {
                                sortedList.add(lead)
                            }
                        }
                    }
                } else {
                    sortedList.add(lead)
                }
            }
        }

        return sortedList
    }

    private fun fetchContacts(searchQuery: String?) {
        // The request carries the ids of all types, active or not; narrowing to active types
        // happens in rebuildVisibleList.
        val types = mutableListOf<Int>()
        for (type in ContactFilterState.contactTypes) {
            types.add(type.id)
        }

        WebApiClient.getUserLeads(
            types, false,
            null, searchQuery, null, null
        ) { response ->
            if (response.success) {
                if (response.data != null) {
                    try {
                        // The data is turned back into a string, parsed with Gson and saved
                        // through ContactApi before it replaces allContacts.
                        val contactsList = Gson().fromJson<ArrayList<Contact>>(
                            response.data.toString(),
                            object : TypeToken<ArrayList<Contact>>() {}.type
                        )
                        ContactApi.saveContacts(contactsList)

                        allContacts.clear()
                        allContacts.addAll(contactsList)
                    } catch (_: Exception) {
                    }
                }
            }
            // Runs on failure and on parse errors too, republishing allContacts under the current
            // filters, which also discards any search result.
            rebuildVisibleList(allContacts)
        }
    }

    private fun loadContacts() {
        ContactApi.getContacts { contacts ->
            allContacts.clear()
            allContacts.addAll(contacts)
            rebuildVisibleList(contacts)
        }
    }

    private fun rebuildVisibleList(contacts: List<Contact>) {
        visibleContacts.clear()

        // Assign types
        for (contact in contacts) {
            // A contact whose typeFK matches no type gets no setType call.
            for (contactType in ContactFilterState.contactTypes) {
                if (contact.typeFK == contactType.id) {
                    contact.setType(contactType)
                }
            }
        }

        // Filter by type and status
        val byStatus: List<Contact> = filterByStatus(filterByType(contacts))
        for (contact in byStatus) {
            // With prospector on, contacts for which isOnPath is true need isShowOpen and the rest
            // need isShowClosed; otherwise every contact that passed both filters is shown.
            if (ThemeManager2.features.prospector) {
                if (contact.isOnPath() && ContactFilterState.isShowOpen) {
                    visibleContacts.add(contact)
                } else if (!contact.isOnPath() && ContactFilterState.isShowClosed) {
                    visibleContacts.add(contact)
                }
            } else {
                visibleContacts.add(contact)
            }
        }

        // Sorting
        Collections.sort(visibleContacts, ContactComparator(ContactFilterState.isShowActive, ContactFilterState.isShowLeads))

        // sortWith is stable, so this pass orders by ascending statusFK and keeps the
        // ContactComparator order within equal values; statusFK 2 against 5 gives -3, so 2 comes
        // first.
        if (ContactFilterState.isShowFavorites) {
            visibleContacts.sortWith(Comparator { contact1, contact2 ->
                contact1.statusFK - contact2.statusFK
            })
        }

        contactsLiveData.value = visibleContacts
    }

    /**
     * Collects only selected contacts that are visible; when nothing is visible, the callback is
     * not called at all.
     */
    fun withSelectedContacts(leads: (ArrayList<Contact>) -> Unit) {
        val selected = ArrayList<Contact>()
        if (visibleContacts.isNotEmpty()) {
            for (contact in visibleContacts) {
                if (contact.selected)
                    selected.add(contact)
            }

            leads.invoke(selected)
        }
    }

    fun toggleSelection(position: Int) {
        try {
            if (visibleContacts.isNotEmpty()){
                // An out-of-range position throws here, before any flag changes, and the catch
                // below ignores it.
                val contact = visibleContacts[position]
                contact.selected = !contact.selected

                // Other contacts are cleared whether the toggled one became selected or not, so at
                // most one stays selected.
                if (singleSelect) {
                    // Unselect all other leads in visible list
                    for (c in visibleContacts) {
                        if (c.leadPK != contact.leadPK) {
                            c.selected = false
                        }
                    }

                    // Also unselect in full list
                    for (c in allContacts) {
                        if (c.leadPK != contact.leadPK) {
                            c.selected = false
                        }
                    }
                }

                // Recounted from zero over allContacts; selecting one contact in single-select
                // mode while another is selected ends with a count of 1.
                selectedCount = 0
                // Sync with allContacts
                for (contactFull in allContacts) {
                    if (contact.leadPK == contactFull.leadPK) {
                        contactFull.selected = contact.selected
                    }

                    if (contactFull.selected) {
                        selectedCount++
                    }
                }
                contactsLiveData.value = visibleContacts
            }
        } catch (_: Exception) {
            // no-op
        }
    }

    fun refresh() {
        fetchContacts(null)
    }

    fun searchContacts(query: String?) {
        val results = mutableListOf<Contact>()
        if (query != null) {
            // Case-insensitive substring match on displayName, so an matches Anna and Diane.
            for (lead in allContacts) {
                // Searching covers all contacts, with filters reapplied when rebuilding; a blank
                // or null query resets to allContacts.
                if (lead.displayName.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))) {
                    results.add(lead)
                }
            }
        }

        if (query.isNullOrBlank()) {
            results.clear()
            results.addAll(allContacts)
        }

        // Only the visible list changes; allContacts stays complete for later searches and
        // fetches.
        rebuildVisibleList(results)
    }

    /**
     * Applies only to later toggles; existing selections stay as they are.
     */
    fun setSingleSelect(enabled: Boolean) {
        singleSelect = enabled
    }
}
