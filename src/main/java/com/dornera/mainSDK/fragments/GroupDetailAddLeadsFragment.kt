/*
 * Loads the user's contacts from the server, lets the user filter them by name and toggle a
 * selection on each, then sends the selected ones to the group passed in the arguments as JSON.
 * onCreate decodes the group. onViewCreated binds the list and starts getUserLeads, whose callback
 * fills both the full list and the displayed list with the same Contact objects. Search rebuilds
 * only the displayed list, and a row tap flips the selected flag on the shared object. This lets
 * donePressed read selections from the full list and hand them to addLeadsToLeadGroup, which pops
 * back on success.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import androidx.appcompat.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.ContactAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppSettings
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.contacts.ContactsGroup
import com.dornera.mainSDK.network.ApiClient
import com.dornera.mainSDK.util.ContactSortComparator
import java.util.ArrayList
import java.util.Collections

/**
 * Fragment used to select which pre-existing contacts should be added to a group.
 */
class GroupDetailAddLeadsFragment : SMFragment(), SearchView.OnQueryTextListener {

    /**
     * Every contact from the last load, in server order; search and donePressed read from it, and
     * it is never filtered.
     */
    var leads: ArrayList<Contact> = ArrayList<Contact>()

    var group: ContactsGroup? = null
    /**
     * Contacts currently shown; it holds the same objects as leads, so a selection made through a
     * row is also seen in leads.
     */
    var current: ArrayList<Contact> = ArrayList<Contact>()
    /**
     * Built over current; the code only clears and refills current in place and never reassigns
     * it, calling notifyDataSetChanged after each change.
     */
    var adapter = ContactAdapter(current)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = this.arguments
        if (args != null) {
            // Without a non-empty group string, group stays null and addLeadsToLeadGroup later
            // does nothing.
            if (args.containsKey("group")) {
                val group = args.getString("group")
                if (group != null && group.isNotEmpty()) {
                    this.group = Gson().fromJson(args.getString("group"), ContactsGroup::class.java)
                }
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_detail_add_leads, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setActionBar(getString(R.string.selectcontacts_title), true, true)

        this.view!!.findViewById<ListView>(ViewIds.lv).adapter = this.adapter
        this.view!!.findViewById<ListView>(ViewIds.lv).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Indexes into current, the list the adapter shows, so the row position matches
                // the tapped contact.
                leadPressed(current[position])
            }

        }

        // Runs every time the view is created, so coming back to this screen reloads the contacts
        // and drops earlier selections.
        this.getUserLeads()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Both menus go into the same menu, and the cast to MenuItem below throws if findItem
        // finds no search item.
        inflater?.inflate(R.menu.done, menu)
        inflater?.inflate(R.menu.search, menu)

        //Setup search
        val searchItem = menu?.findItem(R.id.search) as MenuItem
        val searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        ViewStyler.styleSearchView(searchView)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        ViewStyler.styleMenu(menu)
    }

    /**
     * Home pops the back stack through MainActivity and Done submits the selection; in every case
     * the superclass result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            val act = this@GroupDetailAddLeadsFragment.activity
            if (act != null) {
                (act as MainActivity).popBack()
            }
        } else if (item?.itemId == R.id.done) {
            donePressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already happens on each text change.
        return false
    }

    /**
     * Filters with a case-insensitive substring match on displayName: for example, the query "Ann"
     * keeps "Joanne Smith" because "joanne smith" contains "ann". An empty or whitespace-only
     * query shows all leads, while a null query leaves the list empty. The list is refilled in
     * leads order, so the sort done at load time is not reapplied.
     */
    override fun onQueryTextChange(query: String?): Boolean {
        val copy = ArrayList<Contact>()

        if (query != null) {
            for (l in leads) {
                val name = l.displayName.toLowerCase()
                if (name.contains(query.toLowerCase())) {
                    copy.add(l)
                }
            }
        }
        //when query text is empty
        when {
            query != null && query.isEmpty() -> {
                copy.clear()
                copy.addAll(leads)
                current.clear()
                current.addAll(copy)

                adapter.notifyDataSetChanged()
                return true
            }
            // Whitespace-only text such as "  " is treated like empty text and restores all leads,
            // but through the shared refill below rather than an early return.
            query != null && query.isBlank() -> {
                copy.clear()
                copy.addAll(leads)
            }
        }

        current.clear()
        current.addAll(copy)

        adapter.notifyDataSetChanged()
        return true
    }

    /////////////////////////////////////////////
    // MARK: - Button Handlers
    /////////////////////////////////////////////
    fun donePressed() {
        //Find all the leads that were selected
        val selectedLeads = ArrayList<Contact>()
        // Scans leads rather than current, so contacts selected before a search narrowed the list
        // are still included; an empty selection is still sent.
        for (lead in leads) {
            if (lead.selected) {
                selectedLeads.add(lead)
            }
        }

        //Add them to the group
        addLeadsToLeadGroup(selectedLeads)
    }

    fun leadPressed(lead: Contact) {
        // The flag lives on the Contact itself, and nothing else records the selection.
        lead.selected = !lead.selected
        adapter.notifyDataSetChanged()
    }

    /////////////////////////////////////////////
    // MARK: - Helper Methods
    /////////////////////////////////////////////
    fun getUserLeads() {
        // The activity may be gone by the time the callback runs, so both showing and removing the
        // dialog check for null before the cast.
        val act = this@GroupDetailAddLeadsFragment.activity
        if (act != null) {
            val mainAct = act as SMActivity
            mainAct.showMainProgressDialog()
        }
        // Clearing first makes a reload replace the lists instead of appending to them. Selections
        // on the old objects are lost, because the response creates new ones.
        this.leads.clear()
        this.current.clear()

        // Requests contacts of every type listed in AppSettings, by id.
        val types = AppSettings.getContactTypes()

        val typeIds = ArrayList<Int>()
        for (t in types) {
            typeIds.add(t.id)
        }

        ApiClient.getContacts(
            typeIds,
            true,
            null,
            null,
            null,
            null
        ) { response ->
            val act = this@GroupDetailAddLeadsFragment.activity
            if (act != null) {
                val mainAct = act as SMActivity
                mainAct.removeMainProgressDialog()
            }
            if (response.success) {
                val data = response.data
                if (data != null) {
                    // ContactListTypeToken carries the generic element type, so Gson builds
                    // Contact objects rather than untyped maps.
                    val repos = Gson().fromJson(data.toString(), ContactListTypeToken().type) as ArrayList<Contact>
                    this.leads.addAll(repos)
                    this.current.addAll(repos)

                    // Only current is sorted; leads keeps the server order.
                    Collections.sort(this.current, ContactSortComparator(true, true))
                }
            }
            // Notifies even when the call fails, so a failed load shows an empty list.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Sends the given contacts to the group's groupPK, converted to a string, and pops back only
     * on success. On failure the screen stays open and keeps its selections, and nothing happens
     * at all when no group was passed in.
     */
    fun addLeadsToLeadGroup(leads: ArrayList<Contact>) {
        if (this.group != null) {
            val act = this@GroupDetailAddLeadsFragment.activity
            val mainAct = act as SMActivity
            mainAct.showMainProgressDialog()

            val currentGroup = this.group
            if (currentGroup != null) {
                ApiClient.addContactsToGroup(
                    currentGroup.groupPK.toString(),
                    leads
                ) { response ->
                    val act = this@GroupDetailAddLeadsFragment.activity
                    if (act != null) {
                        val mainAct = act as SMActivity
                        mainAct.removeMainProgressDialog()
                    }
                    if (response.success) {
                        val act = this@GroupDetailAddLeadsFragment.activity
                        if (act != null) {
                            (act as MainActivity).popBack()
                        }
                    }
                }
            }
        }
    }
}
