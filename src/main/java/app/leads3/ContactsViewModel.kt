/*
 * Keeps the full set of contacts and a filtered, sorted subset of them, and publishes the subset
 * through LiveData for a screen. Contacts come from ContactApi's stored copy and from
 * WebApiClient. Each load, search, delete or reload either replaces allContacts or passes a list
 * into applyFilters, which rebuilds visibleContacts from the flags in ContactFilterState and
 * publishes it. Selection and status edits are made on a visible contact and then copied by leadPK
 * onto allContacts. initialize resets the filters before it starts both loads and the update
 * watch.
 */
package app.leads3

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ContactApi
import app.core.ContactFilterState
import app.core.ThemeManager2
import app.format.ContactComparator
import app.format.DateUtils
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.NewContacts
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import java.io.Serializable
import java.util.Collections
import java.util.Date
import java.util.Locale

class ContactsViewModel : ViewModel() {

    /**
     * Every contact as last loaded or stored. It is the source for reapplyFilters, search,
     * deletion and the selection count.
     */
    private val allContacts = ArrayList<Contact>()
    /**
     * The filtered, sorted subset. Positions passed to toggleSelection, updateStatus and
     * getContactAt index into this list.
     */
    private val visibleContacts = ArrayList<Contact>()
    /**
     * Always set to the visibleContacts instance itself, so observers receive that mutable list
     * rather than a copy.
     */
    private val contactsLive = MutableLiveData<MutableList<Contact>>()

    /**
     * Number of selected entries in allContacts. Only toggleSelection recounts it, and only
     * clearSelection zeroes it.
     */
    private var selectedCount = 0
    /**
     * updateStatus reads this to choose between single and bulk mode.
     */
    var selectAll = false
    var busy = false
    var loading = false

    /**
     * whenCurrentContact treats a leadPK of 0 as having no current contact.
     */
    var currentContact = Contact()

    private fun fetchContacts() {
        // Shows the stored copy. The loaded list is kept as allContacts and also filtered
        // directly.
        ContactApi.loadAllContacts { loaded ->
            allContacts.clear()
            allContacts.addAll(loaded)
            applyFilters(loaded)
        }
    }

    private fun saveContacts() {
        // Hands the store a separate list, so later changes to allContacts do not alter the list
        // passed in.
        val copy = ArrayList<Contact>()
        copy.addAll(allContacts)
        ContactApi.saveContacts(copy)
    }

    private fun sortVisibleByDate() {
        try {
            // Any exception thrown while sorting is swallowed, and the list keeps whatever order
            // the sort left.
            visibleContacts.sortWith { a, b ->
                compareByDate(a, b)
            }
        } catch (ignore: Exception) {
        }
    }

    private fun compareByDate(a: Contact, b: Contact): Int {
        val left: Date? = DateUtils.parseIsoDateTimeUtc(a.dateCreated)
        val right: Date? = DateUtils.parseIsoDateTimeUtc(b.dateCreated)
        // A pair with an unparsable date compares as equal rather than failing.
        if (left == null || right == null) {
            return 0
        }
        // With isShowCompanies set the order is newest first, otherwise oldest first. For example,
        // timestamps 10 and 20 sort as 20, 10 with the flag and as 10, 20 without it.
        return if (ContactFilterState.isShowCompanies) right.compareTo(left)
        else left.compareTo(right)
    }

    // Rebuilds the visible list from the given contacts using the current filter and sort settings.
    private fun applyFilters(source: List<Contact>) {
        try {
            visibleContacts.clear()

            // Links each contact to its type object by matching typeFK to a type id. If an id
            // repeats, the last match wins. collectDeletable later reads canDelete from this
            // linked type.
            for (c in source) {
                val typeId = c.typeFK
                for (t in ContactFilterState.contactTypes) {
                    if (typeId == t.id) c.type = t
                }
            }

            // Filters run in this order: active type, then active status, then the date range, but
            // only when isShowInactive is set. Each filter returns a new list, so source itself is
            // not filtered.
            var pipeline = filterByActiveType(source)
            pipeline = filterByActiveStatus(pipeline)
            if (ContactFilterState.isShowInactive) {
                pipeline = filterByDateRange(pipeline)
            }

            for (c in pipeline) {
                // With the prospector feature, a contact with a currentPathFK counts as open and
                // one without counts as closed. Each group shows only if its flag is on, so with
                // neither flag nothing shows. Without the feature, every filtered contact shows.
                if (ThemeManager2.getFeatures().prospector) {
                    if (c.currentPathFK != null && ContactFilterState.isShowOpen) {
                        visibleContacts.add(c)
                    } else if (c.currentPathFK == null && ContactFilterState.isShowClosed) {
                        visibleContacts.add(c)
                    }
                } else {
                    visibleContacts.add(c)
                }
            }

            // The later sorts are stable, so this comparator's order remains the tie-breaker among
            // equal statuses or dates.
            Collections.sort(
                visibleContacts,
                ContactComparator(ContactFilterState.isShowActive, ContactFilterState.isShowLeads)
            )

            if (ContactFilterState.isShowFavorites && visibleContacts.size > 1) {
                // Orders by statusFK ascending. compareValues places a null before any value.
                visibleContacts.sortWith(StatusComparator())
            }

            if (ContactFilterState.isShowArchived) {
                sortVisibleByDate()
            }

            // LiveData setValue must run on the main thread, so this path relies on the API
            // callbacks that reach it running there.
            contactsLive.value = visibleContacts

        } catch (e: Exception) {
            // A failed rebuild publishes an empty list, so the screen shows no rows instead of a
            // partly built list.
            e.printStackTrace()
            visibleContacts.clear()
            contactsLive.value = visibleContacts
        }
    }

    private class StatusComparator : Comparator<Contact> {
        override fun compare(a: Contact, b: Contact): Int {
            return compareValues(a.statusFK, b.statusFK)
        }
    }

    private fun pushStatusUpdate(contact: Contact) {
        // Sends the contact's current fields. The reply goes to a handler that does nothing with
        // it.
        WebApiClient.addUpdateUserLead(contact, EmptyResponseHandler)
    }

    private fun filterByDateRange(items: List<Contact>): List<Contact> {
        val result = ArrayList<Contact>()
        if (items.isNotEmpty()) {
            for (c in items) {
                val iso = c.dateCreated
                // A contact with no dateCreated never passes this filter.
                if (iso != null) {
                    val created: Date = DateUtils.parseIsoDateTimeUtc(iso)
                    // With both flags set, only dates strictly between fromDate and toDate pass.
                    // With one flag, only that flag's bound applies, and with neither flag every
                    // contact is dropped. Because after is strict, a contact created exactly at
                    // fromDate is excluded.
                    val accept: Boolean = if (ContactFilterState.isSortAscending && ContactFilterState.isFilterApplied) {
                        created.after(ContactFilterState.fromDate) &&
                            created.before(ContactFilterState.toDate)
                    } else if (ContactFilterState.isSortAscending) {
                        created.after(ContactFilterState.fromDate)
                    } else if (ContactFilterState.isFilterApplied) {
                        created.before(ContactFilterState.toDate)
                    } else {
                        false
                    }
                    if (accept) {
                        result.add(c)
                    }
                }
            }
        }
        return result
    }

    private fun filterByActiveStatus(items: List<Contact>): List<Contact> {
        val result = ArrayList<Contact>()
        if (items.isNotEmpty()) {
            for (c in items) {
                // With an empty statuses list no contact passes. The type filter below behaves
                // differently: it keeps every contact when there are no types.
                if (ContactFilterState.statuses.isNotEmpty()) {
                    for (s in ContactFilterState.statuses) {
                        if (c.statusFK == s.id && s.isActive) {
                            result.add(c)
                        }
                    }
                }
            }
        }
        return result
    }

    private fun filterByActiveType(items: List<Contact>): List<Contact> {
        val result = ArrayList<Contact>()
        if (items.isNotEmpty()) {
            for (c in items) {
                if (ContactFilterState.contactTypes.isNotEmpty()) {
                    for (t in ContactFilterState.contactTypes) {
                        if (c.typeFK == t.id && t.isActive) {
                            result.add(c)
                        }
                    }
                } else {
                    result.add(c)
                }
            }
        }
        return result
    }

    // Reloads the leads when the server reports added, updated, converted or deleted contacts.
    private fun observeUpdates() {
        WebApiClient.getClientContacts { response ->
            if (response.success) {
                val data = response.data
                if (data != null) {
                    try {
                        // The payload is read as NewContacts counts. A parse failure is ignored
                        // and nothing reloads.
                        val updates = Gson().fromJson(data.toString(), NewContacts::class.java)
                        if (updates != null) {
                            if (updates.contactsUpdated > 0 ||
                                updates.contactsAdded > 0 ||
                                updates.contactsConverted > 0 ||
                                updates.contactsDeleted > 0
                            ) {
                                // Any nonzero count triggers a full reload. For example, a single
                                // deleted contact refetches all leads.
                                loadContacts(null)
                            }
                        }
                    } catch (ignore: Exception) {
                    }
                }
            }
        }
    }

    private fun loadContacts(since: String?) {
        val types = ArrayList<Int>()
        // Every known type id is sent, whether active or not. The active filter applies only
        // locally, in applyFilters.
        for (t in ContactFilterState.contactTypes) types.add(t.id)
        WebApiClient.getUserLeads(types, false, null, since, null, null) { response ->
            if (response.success) {
                val data = response.data
                if (data != null) {
                    try {
                        val parsed = Gson().fromJson<ArrayList<Contact>>(
                            data.toString(), object : TypeToken<ArrayList<Contact>>() {}.type
                        )
                        // The fresh list is stored through ContactApi and then replaces
                        // allContacts.
                        ContactApi.saveContacts(parsed)
                        allContacts.clear()
                        allContacts.addAll(parsed)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Runs even when the request or parsing fails, so the current allContacts is shown
            // again.
            applyFilters(allContacts)
        }
    }

    val isVisibleEmpty: Boolean
        get() = visibleContacts.isEmpty()

    fun toggleSelection(index: Int) {
        try {
            // An out-of-range index throws before the flip and is caught here, leaving the
            // selection unchanged.
            if (visibleContacts.isNotEmpty()) {
                val c = visibleContacts[index]
                c.selected = !c.selected
                selectedCount = 0

                // One pass copies the new state onto contacts with the same leadPK and recounts
                // selection over all contacts, hidden ones included. For example, three selected
                // contacts plus a newly selected one gives 4.
                for (item in allContacts) {
                    if (c.leadPK == item.leadPK) {
                        item.selected = c.selected
                    }
                    if (item.selected) selectedCount++
                }

                contactsLive.value = visibleContacts
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reapplyFilters() {
        applyFilters(allContacts)
    }

    /**
     * Both loads end in applyFilters, so the list shown is the one from whichever callback runs
     * last.
     */
    fun initialize() {
        ContactFilterState.resetFilters()
        fetchContacts()
        loadContacts(null)
        observeUpdates()
    }

    fun parseContact(leadJson: String?): Contact {
        var result = Contact()
        try {
            // On a parse failure the new empty Contact is returned.
            result = Gson().fromJson(leadJson, Contact::class.java)
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        return result
    }

    private class LeadListTypeToken : TypeToken<ArrayList<Contact?>?>()

    fun parseLeadList(leadsJson: String?): java.util.ArrayList<Contact> {
        var result = java.util.ArrayList<Contact>()
        try {
            // On a parse failure the empty list is returned.
            result = Gson().fromJson(leadsJson, LeadListTypeToken().type)
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
        return result
    }

    fun reload() {
        loadContacts(null)
    }

    fun filterBySearch(text: String?) {
        val matches = ArrayList<Contact>()
        if (text != null) {
            for (c in allContacts) {
                val phone1 = c.phone1 ?: ""
                val phone2 = c.phone2 ?: ""
                // Names are matched without regard to case. Phone numbers are matched as raw
                // substrings of the text as typed. The search covers all contacts, and the current
                // filters then narrow the matches again.
                val name: String = c.displayName.lowercase(Locale.getDefault())
                val term: String = text.lowercase(Locale.getDefault())

                if (name.contains(term)) {
                    matches.add(c)
                } else if (phone1.contains(text)) {
                    matches.add(c)
                } else if (phone2.contains(text)) {
                    matches.add(c)
                }
            }
        }

        // A null, empty or blank text replaces the matches with every contact, so clearing the
        // search shows the full list under the current filters.
        if (text == null || text.isEmpty() || text.isBlank()) {
            matches.clear()
            matches.addAll(allContacts)
        }

        applyFilters(matches)
    }

    private object EmptyResponseHandler : (WebAPIResponse) -> Unit {
        override fun invoke(it: WebAPIResponse) {}
    }

    private object LeadDeleteHandler : (WebAPIResponse) -> Unit {
        override fun invoke(it: WebAPIResponse) {}
    }

    private object ContactDeleteHandler : (WebAPIResponse) -> Unit {
        override fun invoke(it: WebAPIResponse) {}
    }

    fun deleteContact(contact: Contact) {
        // The local lists change at once, without waiting for the server reply, and removal
        // matches contacts by equals. The list is then rebuilt and the remaining contacts are
        // stored.
        WebApiClient.deleteUserLead(contact.leadPK.toString(), LeadDeleteHandler)
        visibleContacts.remove(contact)
        allContacts.remove(contact)
        applyFilters(allContacts)
        saveContacts()
    }

    fun deleteContacts(toDelete: ArrayList<Contact>) {
        // As in deleteContact, the lists change before any reply arrives, and the handler ignores
        // the reply.
        WebApiClient.deleteUserLeads(toDelete, ContactDeleteHandler)
        for (c in toDelete) {
            allContacts.remove(c)
            visibleContacts.remove(c)
        }
        applyFilters(allContacts)
        saveContacts()
    }

    val selectedContacts: Serializable
        get() {
            // Returns only selected contacts that are currently visible; selected contacts hidden
            // by filters are left out. An ArrayList satisfies the Serializable return type.
            val selection = ArrayList<Contact>()
            if (visibleContacts.isNotEmpty()) {
                for (c in visibleContacts) {
                    if (c.selected) selection.add(c)
                }
            }
            return selection
        }

    fun clearSelection() {
        selectedCount = 0
        selectAll = false
        // Clears the flags on both lists but publishes nothing, so observers see the change only
        // on the next publish.
        for (c in visibleContacts) c.selected = false
        for (c in allContacts) c.selected = false
    }

    fun collectSelected(response: (Boolean, ArrayList<Contact>) -> Unit) {
        val selected = ArrayList<Contact>()
        var hasPath = false
        for (c in visibleContacts) {
            if (c.selected) {
                selected.add(c)
                // hasPath becomes true when at least one selected visible contact is on a path.
                if (c.isOnPath) hasPath = true
            }
        }
        response(hasPath, selected)
    }

    fun collectDeletable(response: (Boolean, ArrayList<Contact>) -> Unit) {
        val allowed = ArrayList<Contact>()
        var ok = true
        // Scans all contacts, so hidden selections count too. ok turns false if any selected
        // contact's type forbids deletion, but allowed still lists the deletable ones. For
        // example, three selected contacts with one undeletable gives false and two contacts.
        for (c in allContacts) {
            if (c.selected && !c.type.canDelete) {
                ok = false
            } else if (c.selected && c.type.canDelete) {
                allowed.add(c)
            }
        }
        response(ok, allowed)
    }

    fun updateStatus(index: Int, statusIndex: Int) {
        // statusIndex must be a valid index into statuses. This lookup sits outside the try, so an
        // invalid value throws to the caller.
        val statusId: Int = ContactFilterState.statuses[statusIndex].id
        // A real index with selectAll off updates one contact. Index -1 with selectAll on updates
        // every selected contact. Any other pairing does nothing.
        if (index != -1 && !selectAll) {
            try {
                val target = visibleContacts[index]
                target.statusFK = statusId

                for (c in allContacts) {
                    if (c.leadPK == target.leadPK) {
                        c.statusFK = target.statusFK
                    }
                }

                contactsLive.value = visibleContacts
                pushStatusUpdate(target)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (index == -1 && selectAll) {
            // Only selected visible contacts are sent to the server. The next loop sets the status
            // locally on all selected contacts.
            for (c in visibleContacts) {
                if (c.selected) {
                    c.statusFK = statusId
                    pushStatusUpdate(c)
                }
            }
            for (c in allContacts) {
                if (c.selected) c.statusFK = statusId
            }
            contactsLive.value = visibleContacts
        }
    }

    fun whenCurrentContact(response: (Contact) -> Unit) {
        if (currentContact.leadPK != 0L) {
            response(currentContact)
        }
    }

    fun getContacts(): LiveData<MutableList<Contact>> = contactsLive

    fun getContactAt(position: Int): Contact {
        // Throws on a position outside the visible list.
        return visibleContacts[position]
    }

    val statusTexts: Array<String?>
        get() {
            // Entries follow the order of statuses, so a chosen position can be passed to
            // updateStatus as statusIndex.
            val result = arrayOfNulls<String>(ContactFilterState.statuses.size)
            for (i in result.indices) {
                result[i] = ContactFilterState.statuses[i].text
            }
            return result
        }

    fun getSelectedCount(): Int = selectedCount

    fun createSampleContact(): Contact {
        // Builds a contact with a fixed name, phone and email. It is not added to any list.
        val c = Contact()
        c.firstName = "John"
        c.lastName = "Smith"
        c.phone1 = "12345678910"
        c.email = "johnsmith@sample.example"
        return c
    }

    fun loadSampleContacts() {
        val demo = Contact()
        demo.firstName = "Avery"
        demo.lastName = "Holt"
        // The published list is visibleContacts itself, so this also replaces visibleContacts'
        // contents with the one demo contact. Nothing happens before the first publish.
        val current = contactsLive.value
        if (current != null) {
            current.clear()
            current.add(demo)
            contactsLive.value = current
        }
    }
}
