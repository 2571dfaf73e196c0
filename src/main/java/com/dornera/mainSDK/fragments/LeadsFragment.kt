/*
 * Shows the user's leads as a list that can be searched, sorted and filtered, with a multi-select
 * edit mode for adding leads to groups, assigning them to paths and deleting them. The full set
 * lives in `contacts`, which is filled first from the cache holder and then from the `fetchLeads`
 * API. `sortFilterContacts` rebuilds `current`, the list the adapter shows, by filtering on type,
 * status and on/off path and then sorting. Search narrows `contacts` by name before the same steps
 * run. Edit mode is a shared flag in `ContactTypeRepository`, and it decides the menu, the
 * `tv_edit` label and what a row tap does. Child screens report back through `onActivityResult`,
 * which either re-filters or reloads the list.
 */
package com.dornera.mainSDK.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.activities.AddUpdateLeadActivity
import com.dornera.mainSDK.activities.GroupsActivity
import com.dornera.mainSDK.activities.PelraTecPathsActivity
import com.dornera.mainSDK.activities.LeadsSortFilterActivity
import com.dornera.mainSDK.activities.LocalContactsActivity
import com.dornera.mainSDK.adapters.ContactsAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.customElements.ImageWithLoader
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppSettings
import com.dornera.mainSDK.data.AppState
import com.dornera.mainSDK.data.ImageLoader
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.contacts.NewCustomers
import com.dornera.mainSDK.models.images.ImageCachedType
import com.dornera.mainSDK.models.network.WebAPIResponse
import com.dornera.mainSDK.network.ApiClient
import com.dornera.mainSDK.util.ContactSortComparator
import java.util.Collections
import java.util.Locale

/**
 * Acts as the search listener for the action-bar search view and as the status/delete action
 * listener passed to the adapter.
 */
class LeadsFragment : SMFragment(), SearchView.OnQueryTextListener,
    ContactActionListener2 {
    var searching = false
    /**
     * Counts the selected leads in `contacts`. `leadPressed` recounts it on every tap in edit
     * mode, and `editPressed` opens its dialog only while it is above zero.
     */
    var selected = 0
    /**
     * Edit label inside the custom action-bar view, found in `setupActionBar`. It is visible only
     * in edit mode and shows the selection count, such as "Edit(3)".
     */
    var tv_edit: TextView? = null
    /**
     * Full, unfiltered set of leads. It is replaced in place by `loadCache` and by successful
     * `getUserLeads` responses, and entries are removed from it on delete.
     */
    var contacts = ArrayList<Contact>()
    var current =
        ArrayList<Contact>() //working list based off contacts and filters
    /**
     * The adapter keeps this exact `current` instance. For that reason `current` is only cleared
     * and refilled, never reassigned, so the adapter keeps showing the live list.
     */
    var adapter = ContactsAdapter(current, this@LeadsFragment)
    /**
     * Set in `onViewCreated` so that `customizeView` never calls `requireView()` before a view
     * exists.
     */
    private var isFragmentViewCreated: Boolean = false


    companion object {
        fun newInstance(): LeadsFragment {
            return LeadsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // `attachToRoot` is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_leads, container, false)
    }


    /**
     * `setupActionBar` runs first so that `tv_edit` exists and the options menu is enabled before
     * menu callbacks use it. The cached leads are shown before the network fetch replaces them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar()
        val lv = requireView().findViewById<ListView>(AppResources.ViewIds.lv)
        lv.adapter = adapter
        adapter.setItemViewListener(object : ContactsAdapter.ItemViewListener {
            override fun onItemClick(position: Int, viewImage: View, viewName: View, viewPhone: View) {
                // The position indexes `current`, not `contacts`, because the adapter displays the
                // filtered and sorted `current` list.
                leadPressed(current[position], viewImage, viewName, viewPhone)
            }
        })
        val btn = requireView().findViewById<Button>(AppResources.ViewIds.btn_filter_video_stats)
        if (btn != null) {
            btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    filterPressed()
                }
            })
        }
        // Appends the size of `current` to the button's existing text. `addCount` later replaces
        // this label with the sort-and-filter string and the count.
        val tv_filter = requireView().findViewById<Button>(AppResources.ViewIds.btn_filter_video_stats)
        if (tv_filter != null) {
            val filterbtn = requireView().findViewById<Button>(AppResources.ViewIds.btn_filter_video_stats)
                tv_filter.setText(filterbtn.text.toString() + "(" + current.size + ")")


        }
        val swipe = requireView().findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe)
        if (swipe != null) {
            swipe.setColorScheme(
                R.color.general_background,
                R.color.general_background,
                R.color.general_background,
                R.color.general_background
            )
        }
        val swipe1 = requireView().findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe)
        if (swipe1 != null) {
            // Pull-to-refresh reloads every lead with no search term. The fetch callback turns the
            // spinner off.
            swipe1.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    getUserLeads(null)
                }
            })
        }

        // Must be set before `customizeView` below, which checks it.
        isFragmentViewCreated = true

        // Loading the cache first fills `contacts`, so `getUserLeads` skips its blocking progress
        // dialog whenever the cache is not empty.
        loadCache()
        getUserLeads(null)
        // Can cause a second `getUserLeads` if the server reports added or updated customers.
        getNewCustomers()
        customizeView()
    }

    /**
     * Styles the filter button, but only after the view has been created.
     */
    fun customizeView() {
        if (isFragmentViewCreated) {
            val btn = requireView().findViewById<Button>(AppResources.ViewIds.btn_filter_video_stats)
            if (btn != null) {
                ViewStyler.styleFilterButton(btn)
            }
        }
    }

    /**
     * Every return to this screen leaves edit mode, clears selections and re-runs the filters, so
     * sort or filter settings changed elsewhere take effect.
     */
    override fun onResume() {
        super.onResume()
        cancelPressed()

    }

    override fun onPause() {
        // The action bar belongs to the activity, so the edit label is hidden to keep it from
        // showing over other screens.
        if (tv_edit != null) {
            tv_edit?.setVisibility(View.GONE)
        }
        super.onPause()
    }


    /**
     * Always adds the search item, then adds either the cancel item (edit mode) or the custom
     * settings icon (normal mode). `invalidateOptionsMenu` calls elsewhere rebuild the menu
     * through this method to switch between the two.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        if (tv_edit != null) {
            tv_edit?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    editPressed()
                }
            })
        }
        if (inflater != null) {
            inflater.inflate(R.menu.search, menu)
        }
        val searchItem = menu?.findItem(R.id.search) as MenuItem
        val searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this@LeadsFragment)
        ViewStyler.styleSearchView(searchView)
        // Edit mode shows the cancel item and the edit label. Normal mode shows the settings icon
        // and hides the label.
        if (AppSettings.ContactTypeRepository.isEditMode()) {
            if (inflater != null) {
                inflater.inflate(R.menu.cancel, menu)
            }
            if (tv_edit != null) {
                tv_edit?.setVisibility(View.VISIBLE)
            }
        } else {
            if (inflater != null) {
                inflater.inflate(R.menu.custom_icon, menu)
            }
            if (tv_edit != null) {
                tv_edit?.setVisibility(View.GONE)
            }
        }
        // Only one of these two items is inflated in a given build, so the other lookup returns
        // null. Both are null-checked inside the listener.
        val settings = if (menu != null) {
            menu.findItem(R.id.custom_icon)
        } else {
            null
        }
        val cancel = if (menu != null) {
            menu.findItem(R.id.cancel)
        } else {
            null
        }
        // While the search field is expanded, the settings/cancel item, the edit label and the
        // title are hidden to give the field room.
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                if (settings != null) {
                    settings.setVisible(false)
                }
                if (cancel != null) {
                    cancel.setVisible(false)
                }
                if (AppSettings.ContactTypeRepository.isEditMode()) {
                    if (tv_edit != null) {
                        tv_edit?.setVisibility(View.GONE)
                    }
                }
                val actionbar: ActionBar? = (activity as SMActivity).getSupportActionBar()
                if (actionbar != null) {
                    actionbar.setDisplayShowTitleEnabled(false)
                }
                return true
            }

            // On collapse the items are restored and the menu is invalidated, so it is rebuilt to
            // match the current edit mode.
            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                if (settings != null) {
                    settings.setVisible(true)
                }
                if (cancel != null) {
                    cancel.setVisible(true)
                }
                if (AppSettings.ContactTypeRepository.isEditMode()) {
                    if (tv_edit != null) {
                        tv_edit?.setVisibility(View.VISIBLE)
                    }
                } else {
                    val actionbar: ActionBar? = (activity as SMActivity).getSupportActionBar()
                    if (actionbar != null) {
                        actionbar.setDisplayShowTitleEnabled(false)
                    }
                }
                activity?.invalidateOptionsMenu()
                return true
            }
        })


    }

    /**
     * Runs after `onCreateOptionsMenu`. Outside edit mode it loads the theme image into the custom
     * icon's action view and makes that image open the settings dialog.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        if (tv_edit != null) {
            ViewStyler.styleEditLabel(tv_edit!!)
        }
        if (!AppSettings.ContactTypeRepository.isEditMode()) {
            val item = if (menu != null) {
                menu.findItem(R.id.custom_icon)
            } else {
                null
            }
            val menu_view = item?.actionView
            val image = menu_view?.findViewById<View>(R.id.imgld_menu_item) as ImageWithLoader
            // The image loads asynchronously. The callback styles the drawable before it is placed
            // on the menu image.
            ImageLoader.load(
                AppConfig.getServerUrl(),
                AppConfig.getConfig().generalSettings,
                ImageCachedType.APPTHEME,
                { d ->
                    ViewStyler.styleDrawable(d)
                    image.setImageDrawable(d)
                }
            )
            image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    settingsPressed()
                }
            })
        }
        ViewStyler.styleMenu(menu)

        // Styles the menu twice: once generally and once through the hosting activity.
        ViewStyler.styleActivityMenu(activity as Activity?, menu)
    }

    /* Search Handling */ //Triggered on press of Done button on keyboard
    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returns true to consume the keyboard action. Filtering already happens on every text
        // change.
        return true
    }

    /**
     * Filters on each keystroke with a case-insensitive substring match on `displayName`, using
     * the default locale. For example, the query "an" keeps "Ann" and "Dana". The matches still go
     * through the type, status and path filters and the sort in `sortFilterContacts`.
     */
    override fun onQueryTextChange(query: String?): Boolean { //filter contacts
        val filteredModelList = ArrayList<Contact>()
        if (query != null) {
            for (contact in contacts) {
                val name = contact.displayName
                var lowerCaseName: String = name.lowercase(Locale.getDefault())
                var str: String = query.lowercase(Locale.getDefault())
                if (lowerCaseName.contains(str)) {
                    filteredModelList.add(contact)
                }
            }
        }
        // An empty query restores every contact, such as after the field is cleared.
        if (query != null && query.isEmpty()) {
            filteredModelList.clear()
            filteredModelList.addAll(contacts)
            sortFilterContacts(filteredModelList)
            return true
        }
        // A query of only spaces, such as "  ", also restores every contact instead of matching
        // names that contain spaces.
        if (query != null && query.isBlank()) {
            filteredModelList.clear()
            filteredModelList.addAll(contacts)
        }
        sortFilterContacts(filteredModelList)
        return true
    }

    /**
     * The request codes are compared against `resultCode`, and `requestCode` is not read. A child
     * screen therefore has to finish with a result code equal to the filter or add code to trigger
     * the refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == AppSettings.ContactTypeRepository.getFilterRequestCode()) {
            // Re-filters from the full `contacts`, which drops any search narrowing.
            sortFilterContacts(contacts)
        }
        if (resultCode == AppSettings.ContactTypeRepository.getAddRequestCode()) {
            // Leaves edit mode, then reloads the list so that added or changed leads appear.
            cancelPressed()
            getUserLeads(null)
        }
    }

    /* API */
    //Create call to change that individual lead
    override fun status(lead: Contact) { //create alert view and create button for all statuses
        // Builds one dialog option per repository status. The tapped index `which` is then looked
        // up in the same status list, so that list's order has to stay the same while the dialog
        // is open.
        var options = arrayOfNulls<CharSequence>(AppSettings.ContactTypeRepository.getStatuses().size)
        for (i in options.indices) {
            options[i] = AppSettings.ContactTypeRepository.getStatuses()[i].text
        }
        val alert: AlertDialog.Builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        alert.setTitle(activity!!.getString(R.string.myleads_changestatusto))
            .setItems(options,
                DialogInterface.OnClickListener { di: DialogInterface?, which: Int -> //changing status of thier remote lead
                    lead.statusFK = AppSettings.ContactTypeRepository.getStatuses()[which].id
                    // The status is changed locally and the row redrawn before the API call. The
                    // update response goes to `EmptyResponseCallback` and is not inspected.
                    adapter.notifyDataSetChanged()
                    ApiClient.EventApi.updateStatus(
                        lead,
                        EmptyResponseCallback::handleResponse
                    )
                })
            .setNegativeButton(getString(R.string.general_cancel), StatusCancelListener)
            .show()
    }

    //Create call to delete the remote lead
    override fun delete(lead: Contact) { //create alert warning deletion, option to delete or cancel
        // Asks for confirmation before deleting one lead. Cancel closes the dialog without
        // changing anything.
        val alert = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        alert.setTitle(getString(R.string.leaddetails_deleteleadtitle))
        alert.setMessage(getString(R.string.leaddetails_deleteleadmessage))
        alert.setPositiveButton(
            getString(R.string.general_ok),
            object : DialogInterface.OnClickListener {
                override fun onClick(
                    dialog: DialogInterface,
                    which: Int
                ) { //delete the remote lead
                    // Sends the delete request, then removes the lead from both lists right away
                    // without waiting for the response, and refreshes the count label.
                    deleteUserLead(lead)
                    current.remove(lead)
                    contacts.remove(lead)
                    adapter.notifyDataSetChanged()
                    addCount()
                }
            })
        alert.setNegativeButton(
            getString(R.string.general_cancel),
            DeleteCancelListener
        )
        alert.show()
    }

    fun openAddLeadForm() {}
    fun openAddLeadFromContacts() {}
    fun viewDummyLead() {
    }

    fun showCustomerMergeView() {}
    fun goToProspectorsTutorialStep3() {
        viewDummyLead()
    }

    /* Lead Functions */
    fun leadPressed(lead: Contact, viewImage: View, viewName: View, viewPhone: View) {
        // In edit mode a tap toggles selection. Otherwise it opens the lead's detail screen.
        if (AppSettings.ContactTypeRepository.isEditMode()) {
            lead.selected = !lead.selected
            adapter.notifyDataSetChanged()
            selected = 0
            // Recounts over `contacts`, not `current`, so selected leads hidden by a search still
            // count. For example, if two leads are selected and a third is tapped, `selected`
            // becomes 3 and the label reads the edit string plus "(3)".
            for (l in contacts) {
                if (lead == l) {
                    l.selected = lead.selected
                }
                if (l.selected) {
                    selected++
                }
            }
            if (selected > 0) {
                if (tv_edit != null) {
                    tv_edit?.setText(getString(R.string.general_edit) + "(" + selected + ")")
                }
            } else {
                if (tv_edit != null) {
                    tv_edit?.setText(getString(R.string.general_edit))
                }
            }
        } else {
            // Outside edit mode the lead is serialized to JSON under the key "lead" and presented
            // through `MainActivity`. Any exception here, including a failed cast of the activity,
            // is caught and ignored.
            try {
                val gson = Gson()
                val json = gson.toJson(lead)
                val bundle = Bundle()
                bundle.putString("lead", json)
                if (activity != null) {
                    (activity as MainActivity).present(LeadDetailFragment(), bundle)
                }
            } catch (e: Exception) {
            }

        }
    }

    /* Sort and Filter */
    fun filterPressed() {
        // The sort/filter screen returns through `onActivityResult`, where the filter result code
        // re-runs `sortFilterContacts`.
        val intent = Intent(activity, LeadsSortFilterActivity::class.java)
        startActivityForResult(intent, AppSettings.ContactTypeRepository.getFilterRequestCode())

        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    /* EDIT FUNCTIONS  */ //contains all editing the data options.
    private fun settingsPressed() { //show alert for options available, alert dialog
        // The order of these options must match the indices in the `when` below: 0 adds from
        // contacts, 1 adds a new lead, 2 toggles multi-edit.
        var options = arrayOf(
            getString(R.string.myleads_addcontact),
            getString(R.string.myleads_addnewlead),
            getString(R.string.general_editmultiple)
        )
        val alert = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
        alert.setTitle(getString(R.string.general_settings))
        alert.setItems(
            options,
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    when (which) {
                        0 -> addFromContactsPressed()
                        1 -> addNewLeadPressed()
                        2 -> editMultiplePressed()
                    }
                }
            })
        alert.setNegativeButton(
            getString(R.string.general_cancel),
            SettingsDismissListener
        )
        alert.show()
    }

    /**
     * Both add paths use the add request code, so returning with that code makes
     * `onActivityResult` leave edit mode and reload.
     */
    private fun addFromContactsPressed() {
        val i = Intent(activity, LocalContactsActivity::class.java)
        startActivityForResult(i, AppSettings.ContactTypeRepository.getAddRequestCode())
    }

    private fun addNewLeadPressed() {
        val i = Intent(activity, AddUpdateLeadActivity::class.java)
        startActivityForResult(i, AppSettings.ContactTypeRepository.getAddRequestCode())
    }

    /**
     * Toggles the shared edit-mode flag. `invalidateOptionsMenu` then rebuilds the menu through
     * `onCreateOptionsMenu`, which swaps the settings icon for the cancel item.
     */
    private fun editMultiplePressed() {
        AppSettings.ContactTypeRepository.setEditMode(!AppSettings.ContactTypeRepository.isEditMode())
        if (tv_edit != null) {
            tv_edit?.setVisibility(View.VISIBLE)
        }
        adapter.notifyDataSetChanged()
        val actionbar: ActionBar? = (activity as SMActivity).getSupportActionBar()
        if (actionbar != null) {
            actionbar.setDisplayShowTitleEnabled(false)
        }
        activity?.invalidateOptionsMenu() //update menu options
    }

    /**
     * Opens only while at least one lead is selected. Options are "add to groups", then "assign to
     * path" (only for prospectors), then "delete selected" in red.
     */
    private fun editPressed() { //what to do when the top right edit option is pressed
        if (selected > 0) {
            var selections: ArrayList<SpannableStringBuilder> = ArrayList()
            val groups = getString(R.string.myleads_addtogroups)
            selections.add(SpannableStringBuilder(groups))
            if (AppConfig.getUser().prospector) {
                val path = getString(R.string.myleads_assigntoactionpath)
                selections.add(SpannableStringBuilder(path))
            }
            val deletebuilder = SpannableStringBuilder()
            val delete = getString(R.string.general_deleteselected)
            val deletespan = SpannableString(delete)
            val redForegroundColorSpan = ForegroundColorSpan(Color.RED)
            // Colours the whole delete label red by spanning from 0 to its length.
            deletespan.setSpan(redForegroundColorSpan, 0, delete.length, 0)
            deletebuilder.append(deletespan)
            selections.add(deletebuilder)
            val alert: AlertDialog.Builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
            alert.setTitle(getString(R.string.general_edit))
            alert.setItems(
                selections.toTypedArray(),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        // The indices depend on whether the path option is present. A prospector
                        // sees [groups, path, delete]. Any other user sees [groups, delete], so
                        // index 1 means delete for them.
                        when (which) {
                            0 -> addToGroupPressed()
                            1 -> if (AppConfig.getUser().prospector) {
                                assignActionPaths()
                            } else {
                                deleteSelectedPressed() //same as below
                            }

                            2 -> deleteSelectedPressed()
                        }
                    }
                })
            alert.setNegativeButton(getString(R.string.general_cancel), DismissListener)
            alert.show()
        }
    }

    /**
     * Splits the selected leads by `lead.type.canDelete`, which `sortFilterContacts` resolves from
     * `typeFK`. For example, with three selected leads where one type cannot be deleted,
     * `toDelete` holds two, the plural message is shown, and after OK the not-all-deleted alert
     * appears while the two are deleted.
     */
    private fun deleteSelectedPressed() {
        val toDelete: ArrayList<Contact> = ArrayList()
        var canDelete = true
        for (lead in contacts) {
            if (lead.selected && !lead.type.canDelete) {
                canDelete = false
                continue
            }
            if (lead.selected && lead.type.canDelete) {
                toDelete.add(lead)
            }
        }
        if (!toDelete.isEmpty()) {
            if (activity != null) {
                val alert = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
                alert.setTitle(getString(R.string.leaddetails_deleteleadtitle))
                // Uses the singular message for one lead and the plural message for several.
                if (toDelete.size == 1) {
                    alert.setMessage(getString(R.string.leaddetails_deleteleadmessage))
                } else if (toDelete.size > 1) {
                    alert.setMessage(getString(R.string.myleads_deleteleadsconfirm))
                }
                // Copies the result into a `val` so the click handler sees the value computed when
                // the dialog was built.
                val myCanDelete: Boolean = canDelete
                alert.setPositiveButton(
                    getString(R.string.general_ok),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(
                            dialog: DialogInterface,
                            which: Int
                        ) { //delete the remote leads
                            if (!myCanDelete) {
                                showCantDeleteAllAlert()
                            }
                            deleteUserLeads(toDelete)
                            for (c in toDelete) {
                                current.remove(c)
                                contacts.remove(c)
                                adapter.notifyDataSetChanged()
                            }
                            // Clears all remaining selections, leaves edit mode and re-filters.
                            cancelPressed()
                        }
                    })
                alert.setNegativeButton(
                    getString(R.string.general_cancel),
                    DeleteSelectedCancelListener
                )
                alert.show()
            }
        } else {
            // Reached when nothing selected is deletable, including when nothing is selected at
            // all.
            showCantDeleteAllAlert()
        }
    }

    /**
     * Collects selections from `current`, so selected leads hidden by the search or filters are
     * not sent. They are passed as JSON under "leads", and no result is awaited.
     */
    private fun addToGroupPressed() {
        val selectedLeads: ArrayList<Contact> = ArrayList()
        for (contact in current) {
            if (contact.selected) {
                selectedLeads.add(contact)
            }
        }
        if (activity != null) {
            val bundle = Bundle()
            val gson = Gson()
            val json = gson.toJson(selectedLeads)
            bundle.putString("leads", json)
            val i = Intent(activity, GroupsActivity::class.java)
            i.putExtras(bundle)
            startActivity(i)
        }
    }

    /**
     * Warns before continuing if any selected lead is already on a path. OK still sends every
     * selected lead, while Cancel sends nothing.
     */
    private fun assignActionPaths() {
        val selectedLeads: ArrayList<Contact> = ArrayList()
        var showWarning = false
        for (contact in current) {
            if (contact.selected) {
                selectedLeads.add(contact)
                if (contact.isOnPath) {
                    showWarning = true
                }
            }
        }
        if (showWarning) { //edge case when other leads are already on a path, display warning for confirmation
            if (activity != null) {
                val alert = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
                alert.setTitle(getString(R.string.general_notice))
                alert.setMessage(getString(R.string.myleads_notallassignedtopath))
                alert.setPositiveButton(
                    getString(R.string.general_ok),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(
                            dialog: DialogInterface,
                            which: Int
                        ) {
                            presentActionPathsActivity(selectedLeads)
                        }
                    })
                alert.setNegativeButton(
                    getString(R.string.general_cancel),
                    CancelNoOpListener
                )
                alert.show()
            }
        } else {
            presentActionPathsActivity(selectedLeads)
        }
    }

    /**
     * Clears every selection, re-filters from the full `contacts` (which drops any search
     * narrowing), turns edit mode off, resets the edit label and rebuilds the menu.
     */
    fun cancelPressed() {
        for (l in contacts) {
            l.selected = false
        }
        sortFilterContacts(contacts)
        if (tv_edit != null) {
            tv_edit?.setText(getString(R.string.general_edit))
        }
        AppSettings.ContactTypeRepository.setEditMode(false)
        if (tv_edit != null) {
            tv_edit?.setVisibility(View.GONE)
        }
        adapter.notifyDataSetChanged()
        activity?.invalidateOptionsMenu()
        setActionBarTitle()
    }

    /* API */
    private fun getUserLeads(search: String?) { //just get all the leads
        // Shows the blocking progress dialog only when there is nothing on screen yet. Refreshes
        // over a filled list rely on the swipe spinner instead.
        if (contacts.isEmpty()) {
            if (activity != null) {
                (activity as SMActivity?)?.showMainProgressDialog()
            }
        }
        // Requests leads for every repository type, active or not. Inactive types are filtered out
        // locally in `filterContactsType`.
        val eventTypeIds: ArrayList<Int> = ArrayList()
        for (type in AppSettings.ContactTypeRepository.getTypes()) {
            eventTypeIds.add(type.id)
        }
        ApiClient.EventApi.fetchLeads(
            eventTypeIds,
            false,
            null,
            search,
            null,
            null
        ) { response ->
            if (activity != null) {
                (activity as SMActivity?)?.removeMainProgressDialog()
            }
            // `view` is null once the fragment's view is gone, and in that case stopping the
            // spinner is skipped.
            val swipe = view?.findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe)
            if (swipe != null) {
                swipe.setRefreshing(false)
            }
            // On success with data, the JSON array is parsed into `Contact` objects, cached for
            // `loadCache`, and used to replace `contacts`. On failure the old list is kept, but it
            // is still re-filtered below.
            if (response.success) {
                var leads: ArrayList<Contact>? = null
                if (response.data != null) {
                    val gson = Gson()
                    val json = response.data.toString()
                    leads = gson.fromJson(json, object : TypeToken<ArrayList<Contact>>() {}.getType())
                    if (leads != null) {
                        AppState.CategoryCacheHolder.cacheContacts(leads) //save to cache
                        contacts.clear()
                        contacts.addAll(leads)
                    }
                }
            }
            sortFilterContacts(contacts)
        }
    }

    fun getPendingPersons() {
        ApiClient.EventApi.getPendingPersons(LeadsRefreshResponseHandler::handleResponse)
    }

    /**
     * Deletes one lead by its `leadPK` converted to a string. The response is not inspected.
     */
    private fun deleteUserLead(contact: Contact) {
        ApiClient.EventApi.deleteLead(
            contact.leadPK.toString(),
            CantDeleteResponseHandler::handleResponse
        )
    }

    private fun deleteUserLeads(leads: ArrayList<Contact>) {
        ApiClient.EventApi.deleteLeads(leads, DeleteResponseHandler::handleResponse)
    }

    /**
     * Checks for new or updated customers and reloads the leads when either count is positive. For
     * example, `customersAdded` = 2 triggers `getUserLeads`.
     */
    private fun getNewCustomers() {
        ApiClient.EventApi.getNewCustomers { response ->
            if (response.success) {
                if (response.data != null) {
                    val gson = Gson()
                    val json = response.data.toString()
                    val customers =
                        gson.fromJson(json, NewCustomers::class.java)
                    if (customers != null) {
                        if (customers.customersUpdated > 0 || customers.customersAdded > 0) {
                            getUserLeads(null)
                        }
                    }
                }
            }
        }
    }

    /* Utilities */
    private fun setupActionBar() {
        // Required so that `onCreateOptionsMenu` and `onPrepareOptionsMenu` are called for this
        // fragment.
        setHasOptionsMenu(true)
        if (activity != null) {
            val actionbar: ActionBar? = (activity as SMActivity).getSupportActionBar()
            actionbar?.setDisplayShowCustomEnabled(true)
        }
        val inflator: LayoutInflater = LayoutInflater.from(activity)
        // Inflates the leads-specific action-bar layout and installs it as the custom view.
        // `tv_edit` is then looked up inside that view.
        val v: View = inflator.inflate(R.layout.custom_action_bar_leads, null)
        if (activity != null) {
            val actionbar: ActionBar? = (activity as SMActivity).getSupportActionBar()
            actionbar?.setCustomView(v)
        }
        tv_edit = (activity as SMActivity).getSupportActionBar()?.getCustomView()?.findViewById<View>(
            R.id.tv_edit
        ) as TextView
        if (tv_edit != null) {
            ViewStyler.styleActionText(tv_edit!!)
        }
        if (tv_edit != null) {
            // The edit label starts hidden and is shown only when edit mode is entered.
            tv_edit?.setVisibility(View.GONE)
        }
        var toolbar: Toolbar? = null
        // Installs the activity's toolbar as the support action bar and turns off the up arrow.
        if (activity != null) toolbar = activity!!.findViewById(R.id.toolbar)
        if (activity != null) {
            (activity as SMActivity).let {
                it.setSupportActionBar(toolbar)
                val actionBar = it.supportActionBar
                actionBar?.setDisplayHomeAsUpEnabled(false)
            }
        }
        // Styles each `TextView` child of the toolbar, such as the title view.
        if (toolbar != null) {
            val count = toolbar.childCount
            for (i in 0 until count) {
                val view = toolbar.getChildAt(i)
                if (view is TextView) {
                    ViewStyler.styleActionText(view)
                }
            }
        }

    }

    /**
     * Sets an empty title through the activity, so only the custom action-bar view shows.
     */
    private fun setActionBarTitle() {
        var toolbar: Toolbar? = activity!!.findViewById(R.id.toolbar)
        (activity as SMActivity).setActionBarTitle(toolbar, "")
    }

    /**
     * Shows the leads cached by the last successful `getUserLeads`, through the same filtering as
     * fresh data.
     */
    fun loadCache() {
        contacts.clear()
        contacts.addAll(AppState.CategoryCacheHolder.cachedContacts)
        sortFilterContacts(contacts)
    }

    /* Alerts */
    private fun showCantDeleteAllAlert() {
        if (activity != null) {
            val alert = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
            alert.setTitle(getString(R.string.leaddetails_deleteleadtitle))
            alert.setMessage(getString(R.string.myleads_notalldeleted))
            alert.setPositiveButton(getString(R.string.general_ok), CantDeleteOkListener)
            alert.show()
        }
    }

    private fun presentActionPathsActivity(selectedContacts: ArrayList<Contact>) {
        val bundle = Bundle()
        val gson = Gson()
        val json = gson.toJson(selectedContacts)
        bundle.putString("leads", json)
        val i = Intent(activity, PelraTecPathsActivity::class.java)
        i.putExtras(bundle)
        startActivityForResult(i, AppSettings.ContactTypeRepository.getAddRequestCode())
    }

    /* Sort and Filter Functions */
    private fun sortFilterContacts(contacts: ArrayList<Contact>) {
        // Rebuilds `current` in place from the given list. The parameter hides the `contacts`
        // field, so callers can pass either the full list or a search subset.
        current.clear()
        // Resolves each contact's `type` object from `typeFK` on every pass.
        // `deleteSelectedPressed` relies on this for `canDelete`. A contact with no matching type
        // keeps whatever `type` it already had.
        for (contact in contacts) {
            for (eventType in AppSettings.ContactTypeRepository.getTypes()) {
                if (contact.typeFK == eventType.id) {
                    contact.type = eventType
                }
            }
        }
        // A contact passes only if its type and its status are both active.
        val sortedContacts =
            filterContactsStatus(filterContactsType(contacts))
        for (contact in sortedContacts) { //always show prospection otherwise determine by what filter is toggled
            // Prospectors see on-path leads only when show-on-path is enabled, and off-path leads
            // only when show-off-path is enabled. Every other user sees all leads that passed the
            // filters.
            if (AppConfig.getUser().prospector) {
                if (contact.isOnPath && AppSettings.ContactTypeRepository.isShowOnPath()) {
                    current.add(contact)
                } else if (!contact.isOnPath && AppSettings.ContactTypeRepository.isShowOffPath()) {
                    current.add(contact)
                }
            } else {
                current.add(contact)
            }
        }
        //first sort by name or date
        Collections.sort(
            current,
            ContactSortComparator(
                AppSettings.ContactTypeRepository.getSortField(),
                AppSettings.ContactTypeRepository.getSortOrder()
            )
        )
        // `sortWith` is stable, so status becomes the primary key while the name or date order
        // from the first sort holds within each status. For example, two leads with the same
        // status keep their alphabetical order.
        if (AppSettings.ContactTypeRepository.isSortByStatus()) { //sort by status across those grouped by date or name
            current.sortWith(StatusComparator)
        }
        adapter.notifyDataSetChanged()
        addCount()
    }

    /**
     * Writes the sort-and-filter label with the visible count, such as "(12)". It is skipped when
     * the view is gone.
     */
    private fun addCount() {
        val tv_filter = view?.findViewById<Button>(AppResources.ViewIds.btn_filter_video_stats)
        if (tv_filter != null) {
            tv_filter.setText(getString(R.string.general_sortandfilter) + "(" + current.size + ")")
        }
    }

    /**
     * With no repository types, every contact is kept. Otherwise a contact is kept when its
     * `typeFK` matches an active type.
     */
    private fun filterContactsType(contacts: ArrayList<Contact>): ArrayList<Contact> {
        val filterd = ArrayList<Contact>()
        if (!contacts.isEmpty()) {
            for (contact in contacts) {
                if (!AppSettings.ContactTypeRepository.getTypes().isEmpty()) {
                    for (eventType in AppSettings.ContactTypeRepository.getTypes()) {
                        if (contact.typeFK == eventType.id && eventType.isActive) {
                            filterd.add(contact)
                        }
                    }
                } else {
                    filterd.add(contact)
                }
            }
        }
        return filterd
    }

    /**
     * Keeps a contact whose `statusFK` matches a status that is marked active.
     */
    private fun filterContactsStatus(contacts: ArrayList<Contact>): ArrayList<Contact> {
        val filterd = ArrayList<Contact>()
        if (!contacts.isEmpty()) {
            for (contact in contacts) {
                if (!AppSettings.ContactTypeRepository.getStatuses().isEmpty()) {
                    for (status in AppSettings.ContactTypeRepository.getStatuses()) {
                        if (contact.statusFK == status.id && status.isActive) {
                            filterd.add(contact)
                        }
                    }
                }
            }
        }
        return filterd
    }

    /**
     * Cancel button of the edit dialog, which closes the dialog explicitly.
     */
    object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    /**
     * An `AlertDialog` already closes itself after a button press, so these empty listeners still
     * close their dialogs.
     */
    object CancelNoOpListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {}
    }

    object CantDeleteOkListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {}
    }

    object DeleteCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {}
    }

    object DeleteSelectedCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {}
    }

    object SettingsDismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    object StatusCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {}
    }

    /**
     * Receives the status-update response without reading it.
     */
    object EmptyResponseCallback {
        fun handleResponse(response: WebAPIResponse) {
        }
    }

    object LeadsRefreshResponseHandler {
        fun handleResponse(response: WebAPIResponse) {
            if (response.success) {
                response.data
            }
        }
    }

    object CantDeleteResponseHandler {
        fun handleResponse(response: WebAPIResponse) {
        }
    }

    /**
     * Receives the bulk-delete response without reading it. The leads were already removed
     * locally.
     */
    object DeleteResponseHandler {
        fun handleResponse(response: WebAPIResponse) {
        }
    }

    /**
     * Orders contacts by `statusFK`, ascending.
     */
    object StatusComparator :
        Comparator<Contact> {
        override fun compare(o1: Contact, o2: Contact): Int {
            return compareStatus(o1, o2)
        }

        fun compareStatus(o1: Contact, o2: Contact): Int {
            // The sign gives the order. For example, `statusFK` 2 against 5 gives -3, so the lead
            // with status 2 comes first.
            return o1.statusFK - o2.statusFK
        }
    }
}
