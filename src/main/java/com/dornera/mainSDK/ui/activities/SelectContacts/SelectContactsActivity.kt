/*
 * Lets the user pick leads from a filtered, searchable checklist and hands them back to the caller
 * as the "SelectedContacts" extra with RESULT_OK. contacts holds every loaded lead, current is the
 * filtered and sorted subset that ContactCheckAdapter draws, and selectedContacts mirrors the
 * entries whose selected flag is set. onCreate shows cached contacts first through loadCaches,
 * then getLeads replaces them with the server list. Search, pull-to-refresh and returning from the
 * add screens all rebuild current through sortFilterContacts. Any change to current must be
 * followed by notifyDataSetChanged, because the adapter reads that same list.
 */
package com.dornera.mainSDK.ui.activities.SelectContacts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import app.contacts3.ContactCheckAdapter
import app.core.ContactApi
import app.core.ContactFilterState
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.format.ContactComparator
import app.network.WebApiClient
import app.ui.setActionBarTitle
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.ui.activities.AddUpdateLead.AddUpdateLeadActivity
import com.dornera.mainSDK.ui.activities.LocalContacts.LocalContactsActivity
import com.dornera.mainSDK.ui.fragments.EditMessage.ContactListTypeToken
import ui.BaseActivity

class SelectContactsActivity : BaseActivity(), SearchView.OnQueryTextListener {

    private var adapter: ContactCheckAdapter? = null
    private var lvContacts: ListView? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var done: MenuItem? = null

    /**
     * Full set of loaded leads; search and every filter pass start from here.
     */
    private val contacts = ArrayList<Contact>()
    /**
     * Shown subset, handed to the adapter by reference, so it is only cleared and refilled in
     * place.
     */
    private val current = ArrayList<Contact>()
    /**
     * Leads whose selected flag is set, rebuilt on each tap and after each server load; Done is
     * enabled only while it is non-empty.
     */
    private val selectedContacts = ArrayList<Contact>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_contacts_to_group)

        setActionBarTitle(this, "")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        lvContacts = findViewById(R.id.lvContacts) as ListView
        adapter = ContactCheckAdapter(current)

        lvContacts?.setAdapter(adapter)
        // position indexes current, the shown list, not contacts.
        lvContacts?.setOnItemClickListener { _, _, position, _ ->
            leadPressed(current[position])
        }

        swipeLayout = findViewById(R.id.swipe_container) as SwipeRefreshLayout

        // All four spinner colors are the same resource, so the refresh indicator shows a single
        // color.
        swipeLayout?.setColorScheme(
                R.color.general_background,
                R.color.general_background,
                R.color.general_background, R.color.general_background)

        swipeLayout?.setOnRefreshListener {
            swipeLayout?.isRefreshing = true
            getLeads()
        }

        // done is normally still null here, as the options menu is built after onCreate;
        // onCreateOptionsMenu disables the item itself.
        doneEnabling()

        // Cached contacts appear first; getLeads then swaps in the server list and keeps any
        // selection by leadPK.
        loadCaches()
        getLeads()


    }



    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        val res = super.onPrepareOptionsMenu(menu)

        menu?.let {
            // Theming is reapplied every time the menu is prepared, not only when it is created.
            ThemeStyler.applyMenuThemeCompat(this, menu)
            ThemeStyler.tintMenuItems(menu)
        }

        return res
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.group_activity_menu, menu)
        // The second item of group_activity_menu is what doneEnabling toggles; it is picked by
        // position, so reordering that menu changes which item gets enabled.
        done = menu.getItem(1)

        // Starts disabled; a tap or a finished server load enables it once a selection exists.
        done?.setEnabled(false)

        // The search menu is inflated after the group menu, so its items do not shift index 1
        // above.
        menuInflater?.inflate(R.menu.search, menu)

        val item = menu.findItem(R.id.search) as MenuItem
        val view = item.getActionView() as SearchView
        // Each keystroke reaches onQueryTextChange, which filters live; submitting adds nothing.
        view.setOnQueryTextListener(this)

        ThemeStyler.applySearchViewTheme(view)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.getItemId()) {
            R.id.action_done -> {
                donePressed()
                return true
            }
            R.id.action_add -> {
                addPressed()
                return true
            }
            android.R.id.home -> {
                goBack()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both add screens use this request code, so returning from either refetches leads
        // whatever the result code, a cancel included.
        if (requestCode == ContactFilterState.pageSize) {
            swipeLayout?.isRefreshing = true
            getLeads()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        goBack()
    }

    override fun onQueryTextChange(newText: String?): Boolean {

        // Matching is a case-insensitive substring test on displayName, e.g. "an" matches both
        // "Ann" and "Dan".
        val filteredContacts = ArrayList<Contact>()

        // A null query matches nothing, so the shown list ends up empty.
        if (newText != null) {
            for (contact in contacts) {
                if (contact.displayName.lowercase().contains(newText.lowercase())) {
                    filteredContacts.add(contact)
                }
            }
        }

        // A cleared box puts every contact back through the filters and returns early.
        if (newText != null && newText.isEmpty()) {
            filteredContacts.clear()
            filteredContacts.addAll(contacts)
            sortFilterContacts(filteredContacts)
            return true
        }

        // A query of only spaces such as "  " would otherwise match only names containing two
        // spaces; it shows every contact instead.
        if (newText != null && newText.isBlank()) {
            filteredContacts.clear()
            filteredContacts.addAll(contacts)
        }

        // Matches still pass through the type, status and open/closed filters, so a name hit can
        // stay hidden.
        sortFilterContacts(filteredContacts)

        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    // region Private Methods

    private fun addPressed() {
        // The order of these labels fixes the which index below: 0 opens local contacts, 1 adds a
        // new lead.
        val items = arrayOf<CharSequence>(this.getString(R.string.myleads_addcontact), this.getString(R.string.myleads_addnewlead))

        val alertDialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)

        alertDialogBuilder.setTitle(this.getString(R.string.myleads_addleads))
        alertDialogBuilder.setItems(items) { dialog, which ->

            when (which) {
                0 -> addFromContactsPressed()
                1 -> addNewLeadPressed()
            }
        }
        alertDialogBuilder.setNegativeButton(this.getString(R.string.general_cancel), null)
        alertDialogBuilder.show()
    }

    private fun donePressed() {

        // With nothing selected the tap does nothing and the screen stays open.
        if (!selectedContacts.isEmpty()) {

            val returnIntent = Intent()
            // The caller reads the picks under the "SelectedContacts" key.
            returnIntent.putExtra("SelectedContacts", selectedContacts)
            setResult(Activity.RESULT_OK, returnIntent)

            goBack()
        }
    }

    private fun addFromContactsPressed() {
        // Both add screens share one request code, and onActivityResult treats them alike.
        startActivityForResult(Intent(this, LocalContactsActivity::class.java), ContactFilterState.pageSize)
    }

    private fun addNewLeadPressed() {
        startActivityForResult(Intent(this, AddUpdateLeadActivity::class.java), ContactFilterState.pageSize)
    }

    private fun leadPressed(contact: Contact) {
        // The selection list is rebuilt from contacts from scratch rather than patched.
        selectedContacts.clear()

        // current is filled from the same objects that contacts holds, so the loop below sees this
        // toggle.
        contact.selected = !contact.selected

        for (contCont in contacts) {

            // Entries sharing the leadPK follow the tapped one, e.g. two rows with leadPK 7 are
            // checked or unchecked together.
            if (contCont.leadPK == contact.leadPK) {
                contCont.selected = contact.selected
            }

            if (contCont.selected) {
                selectedContacts.add(contCont)
            }
        }

        adapter?.notifyDataSetChanged()

        doneEnabling()
    }

    private fun getLeads() {

        // The refresh spinner is shown only on a cold start; with cached or earlier data
        // the list stays usable during refresh.
        if (contacts.isEmpty()) {
            swipeLayout?.isRefreshing = true
        }

        // Only the type ids in the filter state are requested; an empty contactTypes sends an
        // empty list.
        val ct = ArrayList<Int>()
        for (contactType in ContactFilterState.contactTypes) {
            ct.add(contactType.id)
        }

        WebApiClient.getUserLeads(ct, false, null, "", null, null) { response ->

            swipeLayout?.isRefreshing = false

            if (response.success) {
                val data = response.data

                if (data != null) {
                    // The payload is turned into a string and parsed through the type token, which
                    // Gson needs to keep the Contact element type of the list.
                    val result = Gson().fromJson<ArrayList<Contact>>(data.toString(), ContactListTypeToken().type)

                    result?.let {
                        // The fresh objects take over the selection by leadPK, so a refresh keeps
                        // what the user picked and selectedContacts holds only shown objects.
                        val picked = selectedContacts.map { c -> c.leadPK }.toSet()
                        contacts.clear()
                        contacts.addAll(result)
                        selectedContacts.clear()
                        for (c in contacts) {
                            if (c.leadPK in picked) {
                                c.selected = true
                                selectedContacts.add(c)
                            }
                        }
                        doneEnabling()

                        // result holds the same objects now in contacts, so taps on shown rows
                        // update contacts directly.
                        sortFilterContacts(result)
                    }
                }
            }
        }
    }

    private fun loadCaches() {
        contacts.clear()
        // Cached items are appended in the callback; the sort below shows whatever has been added
        // by the time this call returns.
        ContactApi.instance.loadAllContacts { contacts.addAll(it) }

        sortFilterContacts(contacts)
    }

    private fun doneEnabling() {
        // Does nothing while the menu item does not exist yet.
        done?.setEnabled(selectedContacts.isNotEmpty())
    }

    /**
     * Reads structured-name rows whose CONTACT_ID is "0", ordered by given name; each row
     * overwrites the names, so the last row wins and missing columns become empty strings. The
     * contact argument plays no part in the query.
     */
    private fun updateContact(contact: Contact) {
        val cr = contentResolver
        val cur = cr.query(ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?",
                arrayOf(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "0"),
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)

        while (cur!!.moveToNext()) {
            val firstName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME))
                    ?: ""
            val lastName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME))
                    ?: ""

            contact.firstName = firstName
            contact.lastName = lastName
        }

        cur.close()
    }

    private fun sortFilterContacts(list: ArrayList<Contact>) {
        // Rebuilt in place on every call because the adapter holds this list.
        current.clear()

        for (cont in list) {
            // Attaches the type object whose id equals typeFK; with no match, the contact keeps
            // its existing type.
            for (contactType in ContactFilterState.contactTypes) {
                if (cont.typeFK == contactType.id) {
                    cont.type = contactType
                }
            }
        }

        // Type filter first, then status; each returns a new list, so list itself is not modified.
        val finalCollection = filterContactsStatus(filterContactsType(list))

        for (cont in finalCollection) {
            // With the prospector feature, isShowOpen keeps contacts on a path and isShowClosed
            // keeps those off it, so with both flags off nothing is shown; without the feature
            // every filtered contact is shown.
            if (ThemeManager2.features.prospector) {
                if (cont.isOnPath && ContactFilterState.isShowOpen) {
                    current.add(cont)
                } else if (!cont.isOnPath && ContactFilterState.isShowClosed) {
                    current.add(cont)
                }
            } else {
                current.add(cont)
            }
        }
        // ContactComparator orders by the active and leads flags from the filter state.
        current.sortWith(ContactComparator(ContactFilterState.isShowActive, ContactFilterState.isShowLeads))

        if (ContactFilterState.isShowFavorites) {
            // sortWith is stable, so this pass orders by ascending statusFK and keeps the
            // ContactComparator order among equal statuses.
            current.sortWith(compareBy { it.statusFK })
        }

        // The adapter reads current, so the refreshed rows only appear after this notification.
        adapter?.notifyDataSetChanged()
    }

    private fun filterContactsType(contacts: ArrayList<Contact>): ArrayList<Contact> {
        val filtered = ArrayList<Contact>()

        if (!contacts.isEmpty()) {
            for (contact in contacts) {
                // An empty type list turns type filtering off and passes every contact.
                if (!ContactFilterState.contactTypes.isEmpty()) {
                    for (contactType in ContactFilterState.contactTypes) {
                        // Only types with isActive set let a contact through; a contact is added
                        // once for each matching active type.
                        if (contact.typeFK == contactType.id && contactType.isActive) {
                            filtered.add(contact)
                        }
                    }
                } else {
                    filtered.add(contact)
                }
            }
        }

        return filtered
    }

    private fun filterContactsStatus(contacts: ArrayList<Contact>): ArrayList<Contact> {
        val filtered = ArrayList<Contact>()

        if (!contacts.isEmpty()) {
            for (contact in contacts) {
                // Unlike the type filter, an empty status list lets no contact through.
                if (!ContactFilterState.statuses.isEmpty()) {
                    for (contactStatus in ContactFilterState.statuses) {
                        if (contact.statusFK == contactStatus.id && contactStatus.isActive) {
                            filtered.add(contact)
                        }
                    }
                }
            }
        }

        return filtered
    }

    // endregion
}
