/*
 * Lets the user pick leads and add them to one contacts group, whose JSON arrives in the fragment
 * arguments. loadLeads fetches leads for the current contact-type filter into allLeads and a
 * sorted copy in filteredLeads, and the list shows filteredLeads. Search text narrows
 * filteredLeads, and tapping a row flips the selected flag on the shared Contact object. The done
 * action gathers every selected lead from allLeads, including leads hidden by the search, and
 * posts them to the group. After a successful post, or on back, the fragment leaves the screen in
 * a way that depends on the host activity.
 */
package com.dornera.mainSDK.ui.fragments.GroupDetailsAddLeads

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.AppCompatImageButton
import app.core.ContactFilterState
import app.core.ThemeStyler
import app.format.ContactComparator
import app.ids.ViewIds
import app.leads4.LeadsAdapter
import app.network.WebApiClient
import app.ui.clearFragmentSubtitle
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.setFragmentTitle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.ui.activities.GroupDetailsAddLeads.GroupDetailAddLeadsActivity
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import ui.BaseFragment
import java.util.Collections

class GroupDetailAddLeadsFragment : BaseFragment(), SearchView.OnQueryTextListener {
    /**
     * Stays null when the "group" argument is missing or empty, and addLeadsToGroup then returns
     * without sending anything.
     */
    private var group: ContactsGroup? = null
    /**
     * Holds the same Contact instances as filteredLeads, so a selection made through the filtered
     * list also shows up here.
     */
    val allLeads = ArrayList<Contact>()
    val filteredLeads = ArrayList<Contact>()
    val adapter = LeadsAdapter(filteredLeads)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null && bundle.containsKey("group")) {
            val groupJson = bundle.getString("group")
            if (!groupJson.isNullOrEmpty()) {
                group = Gson().fromJson(
                    bundle.getString("group"),
                    (com.dornera.mainSDK.data.models.contacts.ContactsGroup::class.java)
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_group_detail_add_leads, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFragmentTitle(this, getString(R.string.selectcontacts_title))

        // Row taps index into filteredLeads, so the position must refer to the list currently
        // shown rather than to allLeads.
        requireView().findViewById<ListView>(ViewIds.leadsList).adapter = adapter
        requireView().findViewById<ListView>(ViewIds.leadsList).setOnItemClickListener { parent, view, position, id ->
            this.toggleSelection(filteredLeads[position])
        }
        loadLeads()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.goBack()
        } else if (item.itemId == R.id.done) {
            this.addSelectedLeads()
        }
        // The base handler still runs after home or done have been handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.done, menu)
        inflater.inflate(R.menu.search, menu)

        // Now let's work with the SearchView
        val searchMenu = menu.findItem(R.id.search)
        val searchView = searchMenu.actionView as SearchView
        searchView.setOnQueryTextListener(this)

        // Theme SearchView
        ThemeStyler.applySearchViewTheme(searchView)

        // When the search item expands, re-tint the toolbar icon after a short delay
        searchMenu.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Posts the re-tint 100 ms later instead of running it inside the expand callback.
                // Returning true lets the item expand.
                Handler().postDelayed({ resetSearchView(this@GroupDetailAddLeadsFragment) }, 100)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                return true
            }
        })
    }

    // Re-tints the toolbar's search icon view
    private fun resetSearchView(fragment: GroupDetailAddLeadsFragment) {
        fragment.activity?.let {
            it.findViewById<Toolbar?>(R.id.toolbar)?.let { toolbar ->
                try {
                    // Treats the toolbar child at index 1 as the search icon. It is tinted only
                    // when that child is an AppCompatImageButton, and any exception is only
                    // printed.
                    val searchIconView = toolbar.getChildAt(1)
                    if (searchIconView != null && searchIconView is AppCompatImageButton) {
                        // Actualizar el color del icono
                        ThemeStyler.applyBarTextTint(searchIconView)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        ThemeStyler.tintMenuItems(menu)
    }

    /**
     * Returning false leaves submit to the SearchView's default handling, since filtering already
     * happens as the text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = false

    /**
     * Keeps leads whose displayName contains the text, ignoring case. For example, "an" matches
     * "Diana" and "ANNA". Results follow allLeads order, which is the order received rather than
     * the sorted order.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        val final_leads = ArrayList<Contact>()

        if (newText != null) {
            for (lead in allLeads) {
                if (lead.displayName.toLowerCase().contains(newText.toLowerCase())) {
                    final_leads.add(lead)
                }
            }
        }
        // Empty or blank text replaces the matches with every lead. A null text matches nothing
        // and leaves the list empty.
        if (newText?.isEmpty() == true || newText?.isBlank() == true) {
            final_leads.clear()
            final_leads.addAll(allLeads)
        }

        filteredLeads.clear()
        filteredLeads.addAll(final_leads)
        adapter.notifyDataSetChanged()

        return true
    }

    fun loadLeads() {
        clearFragmentSubtitle(this);
        this.allLeads.clear()
        this.filteredLeads.clear()

        // Sends only the ids of the contact types currently held in ContactFilterState.
        val contactTypeIds: ArrayList<Int> = ArrayList()
        for (type in ContactFilterState.contactTypes) {
            contactTypeIds.add(type.id)
        }

        // The subtitle is cleared before the request, and resetFragmentActionBar runs in the
        // callback whether or not the request succeeds.
        WebApiClient.getUserLeads(contactTypeIds, true, null, null, null, null){ response ->
            resetFragmentActionBar(this);

            if ( response.success && response.data != null) {
                // Re-parses response.data as its string form into a typed Contact list.
                val linkedTreeMap = Gson().fromJson(
                    response.data.toString(),
                    object : TypeToken<ArrayList<Contact>?>() {}.type
                ) as ArrayList<Contact>

                // Both lists receive the same objects, but only filteredLeads is sorted.
                this.allLeads.addAll(linkedTreeMap)
                this.filteredLeads.addAll(linkedTreeMap)
                Collections.sort(this.filteredLeads, ContactComparator(true, true))
            }

            // On failure both lists stay empty, because loadLeads cleared them before the request.
            adapter.notifyDataSetChanged()
        }
    }

    fun toggleSelection(lead: Contact) {
        // Changes the object in place, so the flag survives later filtering. A second tap on the
        // same row undoes it.
        lead.selected = !lead.selected
        adapter.notifyDataSetChanged()
    }

    fun addSelectedLeads() {
        val selectedContacts = ArrayList<Contact>()
        // Scans allLeads rather than filteredLeads, so leads hidden by the current search are
        // still included.
        for (contact in allLeads) {
            if (contact.selected == true) {
                selectedContacts.add(contact)
            }
        }

        addLeadsToGroup(selectedContacts)
    }

    fun addLeadsToGroup(leads: ArrayList<Contact>) {
        val group = this.group ?: return
        clearFragmentSubtitle(this);

        // Sends groupPK as a string. The screen closes only when response.success is true, and on
        // failure the user stays here.
        WebApiClient.addContactsToLeadGroup(group.groupPK.toString(), leads) { response ->
            resetFragmentActionBar(this);
            if (response.success) {
                // Inside MainNavActivity the fragment navigates up. In GroupDetailAddLeadsActivity
                // it closes that activity, and in any other host nothing happens.
                if ( activity is MainNavActivity) {
                    navigateUp(this)
                } else {
                    activity?.let {
                        if (activity is GroupDetailAddLeadsActivity) {
                            (activity as GroupDetailAddLeadsActivity).closeScreen()
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaves the screen the same way as a successful add but sends no request.
     */
    private fun goBack() {
        if ( activity is MainNavActivity) {
            navigateUp(this)
        } else {
            activity?.let {
                if ( activity is GroupDetailAddLeadsActivity) {
                    (activity as GroupDetailAddLeadsActivity).closeScreen()
                }
            }
        }
    }
}
