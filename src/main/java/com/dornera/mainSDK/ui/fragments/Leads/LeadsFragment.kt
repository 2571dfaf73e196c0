/*
 * Shows the user's leads (contacts) in a list with search, sort/filter, multi-selection and bulk
 * actions, plus a first-run spotlight tutorial. LeadsFragment gets its data from
 * ContactsViewModel: initViewModel observes getContacts(), and each emission flows through
 * onLeadsChanged and showLeads into ContactsAdapter. A toolbar text view (selectTextView) and the
 * options menu switch between a normal mode with an add button and a selection mode with Edit and
 * cancel, both driven by the view model's selectAll flag. Secondary screens are started for a
 * result, and onActivityResult decides by request code whether to refilter, reload, offer group
 * assignment or open details. Menus are rebuilt through invalidateOptionsMenu whenever the mode
 * changes.
 */
package com.dornera.mainSDK.ui.fragments.Leads

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ContactFilterState
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.ids.ViewIds
import app.leads3.ContactsAdapter
import app.leads3.ContactsViewModel
import app.leads3.LeadsInterface
import ui.BaseActivity
import ui.BaseFragment
import app.ui.navigateToDestination
import app.ui.setFragmentTitle
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.ui.activities.AddUpdateLead.AddUpdateLeadActivity
import com.dornera.mainSDK.ui.activities.GroupSelect.GroupsSelectActivity
import com.dornera.mainSDK.ui.activities.PelraTecPaths.PelraTecPathsActivity
import com.dornera.mainSDK.ui.activities.LeadsSortFilter.LeadsSortFilterActivity
import com.dornera.mainSDK.ui.activities.LocalContacts.LocalContactsActivity
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import com.dornera.mainSDK.ui.components.ImageWithLoader
import com.dornera.mainSDK.ui.components.RectOverlay
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.target.SimpleTarget

/**
 * Acts as the adapter's LeadsInterface callback for status and delete actions and as the search
 * field's query listener. Most menu and view code reads leadsViewModel, so it depends on
 * initViewModel having run in onViewCreated.
 */
class LeadsFragment : BaseFragment(), LeadsInterface,
    SearchView.OnQueryTextListener {

    /**
     * Lateinit: any access before initViewModel runs throws, including from menu callbacks.
     */
    private lateinit var leadsViewModel: ContactsViewModel
    /**
     * Created empty when the fragment is constructed; its contacts are later replaced in
     * showLeads, and its size feeds the sort/filter button label.
     */
    private var leadsAdapter : ContactsAdapter = ContactsAdapter(ArrayList(), false, this)
    /**
     * The "Select"/"Edit" label inside the custom action bar view, looked up in
     * setupCustomActionBar; it stays null until the fragment has resumed once.
     */
    private var selectTextView: TextView? = null
    /**
     * Inflated once and reused on later resumes, so the action bar keeps the same custom view
     * instance.
     */
    private var customActionBarView: View? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list is looked up by id and may be absent, in which case no adapter is attached but
        // the rest of setup still runs.
        val listView = requireView().findViewById<ListView?>(ViewIds.leadsList)
        if (listView != null) {
            listView.adapter = this.leadsAdapter
        }
        leadsAdapter.setClickListener(object: ContactsAdapter.ItemClickListener{
            override fun onItemClick(
                position: Int,
                viewImage: View,
                viewName: View,
                viewPhone: View
            ) {
                // Clicks are forwarded by position only; the image, name and phone views the
                // adapter passes are ignored.
                this@LeadsFragment.onLeadItemClick(position)
            }
        })

        (requireView().findViewById<Button?>(ViewIds.sortFilterButton))?.setOnClickListener {
            this.openSortFilter()
        }
        // At this point the adapter is still empty, so the label shows a count of zero until the
        // first data arrives.
        updateSortFilterButton()

        val refreshView = requireView().findViewById<SwipeRefreshLayout?>(ViewIds.leadsSwipeRefresh)
        if (refreshView != null) {
            refreshView.setColorScheme(
                R.color.general_background,
                R.color.general_background,
                R.color.general_background,
                R.color.general_background
            )
        }
        (requireView().findViewById<SwipeRefreshLayout?>(ViewIds.leadsSwipeRefresh))?.setRefreshing(true)
        (requireView().findViewById<SwipeRefreshLayout?>(ViewIds.leadsSwipeRefresh))?.setOnRefreshListener {
            // Swiping only asks the view model to reload; the spinner is turned off later by
            // showLeads when new data arrives.
            leadsViewModel.reload()
        }

        styleSearchButton()
        // Runs last, after the listeners above exist, because the initial observe may deliver
        // contacts immediately.
        initViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes map to screens: ContactFilterState.pageSize is the sort/filter screen,
        // ContactFilterState.leadTypeId covers local contacts, add lead and action paths, and 23
        // is the group picker started by openGroupSelect.
        when (requestCode) {
            ContactFilterState.pageSize -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only an OK result triggers refiltering; a cancelled sort/filter screen
                    // leaves the list as it is.
                    leadsViewModel.reapplyFilters()
                }
            }

            // Returning from LocalContactsActivity, AddUpdateLeadActivity or PelraTecPathsActivity
            ContactFilterState.leadTypeId -> if (resultCode == Activity.RESULT_OK) {
                leadsViewModel.reload()
                resetSelectionMode()

                // Starts from a blank contact so a contact from an earlier result is not reused
                // when the group picker later returns with code 23.
                leadsViewModel.currentContact = (Contact())
                if (data != null) {
                    val extras = data.extras

                    if (extras != null) {
                        if (extras.containsKey("lead")) {
                            leadsViewModel.currentContact = (
                                leadsViewModel.parseContact(extras.getString("lead"))
                            )
                            val tmp = ArrayList<Contact>()
                            // Builds a one-item list from whatever whenCurrentContact hands to its
                            // callback, for the group dialog.
                            leadsViewModel.whenCurrentContact { tmp.add(it) }

                            // The dialog is posted 500 ms later on the current thread's looper
                            // instead of being shown during the result callback.
                            Handler().postDelayed({
                                this@LeadsFragment.showAddToGroupDialog(tmp)
                            }, 500)
                        }

                        // A "lead" and a "leads" extra are handled independently, so a result
                        // carrying both posts two dialogs.
                        if (extras.containsKey("leads")) {
                            val tmp = leadsViewModel.parseLeadList(
                                extras.getString("leads")
                            )
                            // With exactly one parsed lead it becomes the current contact, so a
                            // later return from the group picker can open its details; with
                            // several, the blank contact from above stays.
                            if (tmp.size == 1) {
                                leadsViewModel.currentContact = (tmp[0])
                            }
                            Handler().postDelayed({
                                this@LeadsFragment.showAddToGroupDialog(tmp)
                            }, 500)
                        }
                    }
                }
            }


            // Returning from GroupsSelectActivity
            23 -> {
                leadsViewModel.reload()
                // After groups are picked, the details of the remembered contact are opened; this
                // is the follow-up to the "add to group" dialog.
                leadsViewModel.whenCurrentContact { this@LeadsFragment.openLeadDetails(it) }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // selectTextView is set in onResume, so it is null the first time this runs if the menu is
        // created before that.
        if (selectTextView != null) {
            selectTextView!!.setOnClickListener {
                // In selection mode the label opens the bulk-action menu; otherwise a tap enters
                // selection mode.
                if (leadsViewModel.selectAll) {
                    this@LeadsFragment.showSelectionMenu()
                } else {
                    this@LeadsFragment.toggleSelectionMode()
                }
            }
        }

        inflater.inflate(R.menu.search, menu)
        val searchItem = menu.findItem(R.id.search)
        val searchView = searchItem.actionView as SearchView?
        searchView!!.setOnQueryTextListener(this)
        ThemeStyler.applySearchViewTheme(searchView)
        // The second menu depends on the mode: selection mode gets a cancel item, normal mode gets
        // the add icon. toggleSelectionMode and resetSelectionMode invalidate the menu so this
        // choice is made again.
        if (leadsViewModel.selectAll) {
            inflater.inflate(R.menu.cancel, menu)
        } else {
            inflater.inflate(R.menu.custom_icon, menu)
        }

        // Only one of these two items exists in a given build of the menu; the other lookup
        // returns null, so the safe calls below are needed.
        val customIconItem = menu.findItem(R.id.custom_icon)
        val cancelItem = menu.findItem(R.id.cancel)
        searchItem.setOnActionExpandListener(object: MenuItem.OnActionExpandListener{
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                customIconItem?.setVisible(false)
                cancelItem?.setVisible(false)
                val actionBar = (requireActivity() as BaseActivity).supportActionBar
                actionBar?.setDisplayHomeAsUpEnabled(false)
                // After 100 ms the toolbar child at index 1 is tinted when it is an
                // AppCompatImageButton. Any exception from the index lookup is caught and only
                // logged.
                Handler().postDelayed({
                    if (this@LeadsFragment.activity != null) {
                        val toolbar = this@LeadsFragment.activity!!.findViewById<Toolbar?>(com.jeunesseglobal.JMobile.R.id.toolbar)
                        if (toolbar != null) {
                            try {
                                val tintTarget = toolbar.getChildAt(1)

                                if ((tintTarget) != null && tintTarget is AppCompatImageButton) {
                                    ThemeStyler.applyBarTextTint(tintTarget)
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                }, 100)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                customIconItem?.setVisible(true)
                cancelItem?.setVisible(true)
                // The up button is turned off again only outside selection mode.
                if (!leadsViewModel.selectAll) {
                    val actionBar = (requireActivity() as BaseActivity).supportActionBar
                    actionBar?.setDisplayHomeAsUpEnabled(false)
                }
                // Rebuilding the menu restores the mode-specific items after the search collapses.
                this@LeadsFragment.activity?.invalidateOptionsMenu()
                return true
            }

        })

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_leads, container, false)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.cancel) {
            this@LeadsFragment.resetSelectionMode()
        }

        // Every item is reported as handled, including ones other than cancel, so none reach the
        // activity's own handling.
        return true
    }

    override fun onPause() {
        super.onPause()

        if (selectTextView != null) {
            // Hidden here and shown again by resetSelectionMode, which onResume calls.
            selectTextView!!.visibility = View.GONE
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        if (selectTextView != null) {
            ThemeStyler.applyBarTextColor(selectTextView)
        }
        // Normal mode: the label reads "Select" and the add icon is wired to the add menu.
        // Selection mode: the label reads "Edit", with the selected count when there is one.
        if (!leadsViewModel.selectAll) {
            if (selectTextView != null) {
                selectTextView!!.text = getString(R.string.general_select)
            }
            val icon = menu.findItem(R.id.custom_icon)?.actionView
            val addIcon =
                icon?.findViewById<ImageWithLoader?>(R.id.imgld_menu_item)!!
            val btnAdd = resources.getDrawable(R.drawable.ic_action_add)
            if (btnAdd != null) {
                // The tint is applied after 200 ms, and the same drawable instance is then set on
                // the icon.
                Handler().postDelayed({
                    ThemeStyler.tintDrawableWithBarText(btnAdd)
                    addIcon.setImageDrawable(btnAdd)
                }, 200)
            }
            addIcon.setOnClickListener { showAddMenuDialog() }
        } else {
            if (selectTextView != null) {
                selectTextView!!.text = getString(R.string.general_edit)
            }
            updateSelectTitle()
        }
        ThemeStyler.tintMenuItems(menu)
        ThemeStyler.applyMenuTheme(activity, menu)
    }

    override fun onResume() {
        super.onResume()
        // The action bar is rebuilt first so selectTextView exists before resetSelectionMode
        // updates and shows it.
        setupCustomActionBar()
        resetSelectionMode()
    }








    //region private helpers


    private fun setupCustomActionBar() {
        // The title is blanked and hidden because the custom view supplies the bar's content.
        setFragmentTitle(this, "")
        this@LeadsFragment.setHasOptionsMenu(true)


        if (this@LeadsFragment.activity != null) {
            try {
                val actionBar = (this@LeadsFragment.activity as BaseActivity?)!!.supportActionBar

                if (actionBar != null) {
                    actionBar.setDisplayShowCustomEnabled(true)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            val actionBar = (this@LeadsFragment.activity as BaseActivity?)!!.supportActionBar
            actionBar?.setDisplayShowTitleEnabled(false)
        }


        // Takes the fragment view's parent; when it has none, the NullPointerException is caught
        // and the custom bar setup below is skipped.
        val container = try {
            val viewParent: Any = requireView().parent ?: throw NullPointerException()
            viewParent as ViewGroup?
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
        if (container != null) {
            // Inflated without a parent and attached only on the first pass; on later resumes the
            // cached view is already the action bar's custom view.
            if (customActionBarView == null) {
                customActionBarView = LayoutInflater.from(activity)
                    .inflate(com.jeunesseglobal.JMobile.R.layout.custom_action_bar_leads, null, false)
                if (this@LeadsFragment.activity != null) {
                    val actionBar = (this@LeadsFragment.activity as BaseActivity?)!!.supportActionBar
                    if (actionBar != null) actionBar.customView = customActionBarView
                }
            }

            val actionBar = (requireActivity() as BaseActivity?)!!
                .supportActionBar
            // Looks tv_select up on whatever custom view the action bar currently holds and stores
            // it in the field used by all label updates.
            val selectTextView = actionBar!!.customView.findViewById<View>(R.id.tv_select) as TextView
                ?: throw NullPointerException()
            this.selectTextView = selectTextView
            ThemeStyler.applyBarTextColorMedium(selectTextView)


            // Apply the bar text color to every text view on the toolbar
            if (this@LeadsFragment.activity != null) {
                val toolbar = this@LeadsFragment.activity!!.findViewById<Toolbar>(R.id.toolbar)
                if (toolbar != null) {
                    val childCount = toolbar.getChildCount()
                    // Visits every direct toolbar child and recolors only TextView instances.
                    for (i in 0..<childCount) {
                        val view = toolbar.getChildAt(i)
                        if (view != null && view is TextView) {
                            ThemeStyler.applyBarTextColorMedium(view as TextView)
                        }
                    }
                }

            }
        }
    }

    private fun resetSelectionMode() {
        // Clears selection first and then passes the view model's selectAll, as it stands
        // afterwards, to the adapter, so the list and the model agree.
        leadsViewModel.clearSelection()
        leadsAdapter.setSelectionMode(leadsViewModel.selectAll)
        if (selectTextView != null) {
            selectTextView!!.text = getString(R.string.general_select)
        }
        if (selectTextView != null) {
            selectTextView!!.visibility = View.VISIBLE
        }
        this.activity?.invalidateOptionsMenu()
        // Runs after invalidateOptionsMenu so the title stays blank whatever menu callbacks do.
        setFragmentTitle(this@LeadsFragment, "")
    }

    private fun toggleSelectionMode() {
        // The view model's selectAll flag is the single source of the selection mode, and every
        // menu and label decision reads it.
        leadsViewModel.selectAll = !leadsViewModel.selectAll
        leadsAdapter.setSelectionMode(leadsViewModel.selectAll)

        if (activity != null) {
            val actionBar = (activity as BaseActivity).supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false)
            }
            // Rebuilding the menu swaps the add icon for the cancel item, or the reverse.
            activity!!.invalidateOptionsMenu()
        }
    }

    private fun updateSortFilterButton() {
        val btn = view
            ?.findViewById<Button?>(ViewIds.sortFilterButton)
        // The label is the sort/filter text followed by the adapter's count in parentheses; with
        // 12 contacts it ends in "(12)".
        btn?.text = getString(R.string.general_sortandfilter) + "(" +
                leadsAdapter.contacts.size + ")"
    }

    private fun updateSelectTitle() {
        // Outside selection mode the label is left to onPrepareOptionsMenu and resetSelectionMode.
        if (leadsViewModel.selectAll) {
            if (leadsViewModel.getSelectedCount() > 0) {
                if (selectTextView != null) {
                    // With 3 selected the label becomes the edit text followed by "(3)"; with none
                    // it is the plain edit text.
                    selectTextView!!.text =
                        getString(R.string.general_edit) + "(" + leadsViewModel.getSelectedCount() + ")"
                }
            } else {
                if (selectTextView != null) {
                    selectTextView!!.text = getString(R.string.general_edit)
                }
            }
        }
    }

    private fun openGroupsNav() {
        navigateToDestination(this@LeadsFragment, R.id.navigation_groups)
    }

    private fun openLocalContacts() {
        val intent = Intent(
            activity,
            LocalContactsActivity::class.java
        )
        // Uses the leadTypeId request code, so an OK result is handled by the "lead"/"leads"
        // branch of onActivityResult.
        startActivityForResult(intent, ContactFilterState.leadTypeId)
    }

    private fun openSortFilter() {
        val intent = Intent(
            activity,
            LeadsSortFilterActivity::class.java
        )
        // The slide animation is applied just after the start request, so it covers this
        // transition.
        startActivityForResult(intent, ContactFilterState.pageSize)
        if (activity != null) {
            activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        }
    }

    private fun openAddLead() {
        val intent = Intent(
            activity,
            AddUpdateLeadActivity::class.java
        )
        startActivityForResult(intent, ContactFilterState.leadTypeId)
    }

    private fun openGroupSelect(leads: ArrayList<Contact>) {
        val b = Bundle()
        b.putSerializable("leads", leads)
        b.putBoolean("isSelect", true)
        val selectIntent = Intent(activity, GroupsSelectActivity::class.java)
        selectIntent.putExtras(b)
        // Code 23 makes the return reload the list and open the current contact's details.
        startActivityForResult(selectIntent, 23)
    }

    private fun openLeadDetails(lead: Contact) {
        val b = Bundle()
        b.putSerializable("lead", lead)
        navigateToDestination(this@LeadsFragment, R.id.navigation_lead_details, b)
    }

    private fun openGroupSelectForSelection() {
        val b = Bundle()
        // Only the second callback argument is used here; the bundle holds whatever
        // collectSelected passes as the selection.
        leadsViewModel.collectSelected { _, selected -> b.putSerializable("leads", selected) }
        b.putBoolean("isSelect", true)
        val intent = Intent(activity, GroupsSelectActivity::class.java)
        intent.putExtras(b)
        // Started without a result code, so, unlike openGroupSelect, returning does not reload or
        // open details.
        startActivity(intent)
    }



    private fun initViewModel() {
        leadsViewModel = ViewModelProviders.of(this).get(ContactsViewModel::class.java)

        val b = arguments
        // The "isTutorial" argument is stored in the view model's busy flag, which onLeadsChanged
        // uses to start the tutorial.
        if (b != null && b.containsKey("isTutorial")) {
            leadsViewModel.busy = b.getBoolean("isTutorial", false)
        }


        // The fragment is the lifecycle owner of the observer, and every emission, including one
        // already held, is routed to onLeadsChanged.
        leadsViewModel.getContacts().observe(this@LeadsFragment) { contacts ->
            this@LeadsFragment.onLeadsChanged(contacts)
        }


        // initialize is called after observing, so data it produces is delivered to the observer
        // above.
        leadsViewModel.initialize()
    }

    private fun onLeadsChanged(leads: List<Contact>?){
        // Emissions that arrive when isViewCreated() is false are dropped.
        if (this.isViewCreated()) {
            if (leadsViewModel.busy){
                // loading works as a one-shot guard, so the tutorial starts at most once per view
                // model even though contacts are emitted repeatedly.
                if (!leadsViewModel.loading) {
                    leadsViewModel.loading = true
                    startTutorialIfNeeded()
                }

            }
            if (leads != null) {
                val tmp = ArrayList<Contact>()
                // The list is copied before it reaches the adapter.
                tmp.addAll(leads)
                this@LeadsFragment.showLeads(tmp)
            }
        }
    }

    private fun startTutorialIfNeeded() {
        // When isVisibleEmpty is true, sample contacts are loaded first.
        if (leadsViewModel.isVisibleEmpty) {
            leadsViewModel.loadSampleContacts()
        }


        val self = this@LeadsFragment
        // After 1000 ms the overlay is built; target positions are measured at that moment, not
        // when this method runs.
        Handler().postDelayed({
            this@LeadsFragment.showTutorialOverlay(self)
        }, 1000)
    }

    private fun showTutorialOverlay(fragment: LeadsFragment) {
        val self = this@LeadsFragment
        // The overlay uses whatever targets could be collected. When it ends, by any means
        // including a touch outside it, the app navigates to lead details with a sample contact
        // and the tutorial flag.
        this@LeadsFragment.collectTutorialTargets { targets ->
            Spotlight.with(self.requireActivity())
                .setOverlayColor(R.color.background)
                .setAnimation(DecelerateInterpolator(2f))
                .setTargets(*targets.toTypedArray())
                .setClosedOnTouchedOutside(true)
                .setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {
                    override fun onStarted() {}

                    override fun onEnded() {
                        val b = Bundle()
                        b.putSerializable(
                            "lead",
                            leadsViewModel.createSampleContact()
                        )
                        b.putBoolean("isTutorial", true)
                        navigateToDestination(fragment, R.id.navigation_lead_details, b)
                    }
                })
                .start()
        }
    }

    private fun collectTutorialTargets(callback: (List<SimpleTarget>) -> Unit) {
        try {
            val targets = ArrayList<SimpleTarget>()
            // toolbar edit button
            try {
                if (activity != null) {
                    val toolbar = (activity as MainNavActivity).findViewById<Toolbar?>(R.id.toolbar)
                    if (toolbar != null) {
                        val toolbarView = toolbar.getChildAt(0)
                        // Assumes toolbar child 0 is an ActionMenuView and uses its child at index
                        // 1. A failed cast is caught, and this target is then skipped.
                        val editButton = (toolbarView as ActionMenuView).getChildAt(1)
                        val tt =
                            buildTutorialTarget(editButton, getString(R.string.prospector_tutorialE))
                        if (tt != null) {
                            targets.add(tt)
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }


            // list
            val tap = buildTutorialTarget(
                view?.findViewById<ListView?>(
                    ViewIds.leadsList
                ), getString(R.string.prospector_tutorialF)
            )
            if (tap != null) {
                targets.add(tap)
            }


            // The callback runs with every target that was built, possibly none. If the outer
            // block throws first, the callback is never called and no overlay is shown.
            callback(targets)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun buildTutorialTarget(anchor: View?, description: String): SimpleTarget? {
        try {
            val loc = IntArray(2)
            // With a null anchor the location stays (0,0) and the size is 0, so the target
            // collapses to a point at the window origin.
            anchor?.getLocationInWindow(loc)
            val w = anchor?.width ?: 0
            val h = anchor?.height ?: 0
            // The point is the anchor's center and the rectangle its bounds; an anchor at
            // (100,300) that is 200x50 gives point (200,325) and a rectangle from (100,300) to
            // (300,350).
            return SimpleTarget.Builder(activity as Activity)
                .setPoint(loc[0] + w / 2.0f, loc[1] + h / 2.0f)
                .setShape(
                    RectOverlay(
                        w, h,
                        loc[0], loc[1], loc[0] + w, loc[1] + h
                    )
                )
                .setDescription(description)
                .build()
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Returning null lets callers simply omit this target.
            return null
        }
    }

    private fun showLeads(leads: ArrayList<Contact>) {
        (view?.findViewById<SwipeRefreshLayout?>(ViewIds.leadsSwipeRefresh))?.isRefreshing = false
        // The current selection mode is passed along, so a refreshed list keeps showing checkboxes
        // while selecting.
        leadsAdapter.replaceContacts(leads, leadsViewModel.selectAll)
        updateSortFilterButton()
        // The selected count in the label follows the new data.
        updateSelectTitle()
    }

    private fun onLeadItemClick(position: Int) {
        if (leadsViewModel.selectAll) {
            // In selection mode a tap toggles the row instead of opening it.
            leadsViewModel.toggleSelection(position)
        } else {
            val selected = leadsViewModel.getContactAt(position)
            openLeadDetails(selected)
        }
    }

    private fun showAddToGroupDialog(leads: ArrayList<Contact>) {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.general_notice))
        val msg = if (leads.size > 1)
            getString(R.string.myleads_addleadstogroup)
        else
            getString(R.string.myleads_addleadtogroup)

        builder.setMessage(msg)
        // OK sends the whole list to the group picker with request code 23.
        builder.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
            this@LeadsFragment.openGroupSelect(leads)
        }
        builder.setNegativeButton(getString(R.string.general_cancel)) { _, _ ->
            if (leads.size == 1) {
                this@LeadsFragment.openLeadDetails(leads[0])
            }
        }
        builder.show()
    }

    private fun showNotAllDeletedDialog() {
        val ctx = activity ?: return
        val builder = AlertDialog.Builder(ctx, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.leaddetails_deleteleadtitle))
        builder.setMessage(getString(R.string.myleads_notalldeleted))
        builder.setPositiveButton(getString(R.string.general_ok)) { _, _ -> }
        builder.show()
    }

    private fun showSelectionMenu() {
        // Does nothing when no rows are selected, so a tap on "Edit" with nothing selected opens
        // no menu.
        if (leadsViewModel.getSelectedCount() <= 0) {
            return
        }

        val mnuTitles = ArrayList<SpannableStringBuilder?>()
        val addToGroups = getString(R.string.myleads_addtogroups)
        mnuTitles.add(SpannableStringBuilder(addToGroups))


        // The optional action-path entry shifts the positions of the later items, which the when
        // block below accounts for.
        if (ThemeManager2.features.prospector) {
            val assignable = getString(R.string.myleads_assigntoactionpath)
            mnuTitles.add(SpannableStringBuilder(assignable))
        }

        val changeTo = getString(R.string.myleads_changestatusto)
        mnuTitles.add(SpannableStringBuilder(changeTo))


        val deleted = SpannableStringBuilder()
        val deletedTitle = getString(R.string.general_deleteselected)
        val deletedItem = SpannableString(deletedTitle)
        // Only the delete entry is colored red, across its full text.
        deletedItem.setSpan(ForegroundColorSpan(Color.RED), 0, deletedTitle.length, 0)
        deleted.append(deletedItem)
        mnuTitles.add(deleted)

        val bdr = AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
        bdr.setTitle(getString(R.string.general_edit))
        val titles = mnuTitles.toTypedArray<CharSequence?>()
        bdr.setItems(titles) { dialogInterface, position ->
            when (position) {
                0 -> this@LeadsFragment.openGroupSelectForSelection()

                1 -> if (ThemeManager2.features.prospector) this@LeadsFragment.checkPathAssignment()
                else this@LeadsFragment.openActionPathPicker()

                2 -> if (ThemeManager2.features.prospector) this@LeadsFragment.openActionPathPicker()
                else this@LeadsFragment.confirmDeleteLeads()

                3 -> this@LeadsFragment.confirmDeleteLeads()
            }
        }

        bdr.setNegativeButton(
            getString(R.string.general_cancel),
            DialogInterface.OnClickListener { dialog, id -> dialog.dismiss() })

        bdr.show()
    }

    /**
     * Collects the selected contacts and a flag from the view model. When the flag is true, a
     * notice comes before the paths screen; otherwise that screen opens directly.
     */
    private fun checkPathAssignment() {
        leadsViewModel.collectSelected{ hasActionPaths, selectedContacts ->
            if (hasActionPaths) {
                if (activity == null) {
                    // Ends the callback early when the fragment has no activity, so the notice
                    // dialog is not built.
                    return@collectSelected
                }

            val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.general_notice))

            builder.setMessage(getString(R.string.myleads_notallassignedtopath))

            builder.setPositiveButton(getString(R.string.general_ok),
                DialogInterface.OnClickListener { dialog, id ->
                    this@LeadsFragment.openPelraTecPaths(selectedContacts)
                })

            builder.setNegativeButton(getString(R.string.general_cancel),
                DialogInterface.OnClickListener { dialog, id -> })

            builder.show()
          } else {
              this@LeadsFragment.openPelraTecPaths(selectedContacts)
          }
        }
    }

    private fun openActionPathPicker() {
        this.onStatusClick()
    }

    /**
     * Shows the view model's status texts and passes the chosen index to updateStatus together
     * with finalLeadFilter; selection mode is cleared afterwards so the bulk selection does not
     * linger.
     */
    override fun onStatusClick(finalLeadFilter: Int) {
        val items = leadsViewModel.statusTexts
        val ctx = activity ?: return
        AlertDialog.Builder(ctx, R.style.AlertDialogTheme)
            .setTitle(ctx.getString(R.string.myleads_changestatusto))
            .setItems(items) { dialog, which ->
                leadsViewModel.updateStatus(finalLeadFilter, which)
                if (leadsViewModel.selectAll == true) {
                    resetSelectionMode()
                }
            }
            .setNegativeButton(getString(R.string.general_cancel)) { _, _ -> }
            .show()
    }

    private fun openPelraTecPaths(leads: ArrayList<Contact>) {
        val b = Bundle()
        val gson = Gson()
        // The leads are sent as a Gson JSON string under "leads", and leadTypeId makes the return
        // run the "leads" branch that offers group assignment.
        val serializedList = gson.toJson(leads)
        b.putString("leads", serializedList)
        val intent = Intent(
            activity,
            PelraTecPathsActivity::class.java
        )
        intent.putExtras(b)
        startActivityForResult(intent, ContactFilterState.leadTypeId)
    }

    private fun confirmDeleteLeads() {
        leadsViewModel.collectDeletable { hasActionPaths, contactsToDelete ->
                if (contactsToDelete.isEmpty()) {
                    this@LeadsFragment.showNotAllDeletedDialog()
                    return@collectDeletable
                }

                val ctx = activity ?: return@collectDeletable
                val builder = AlertDialog.Builder(ctx, R.style.AlertDialogTheme)
                builder.setTitle(getString(R.string.leaddetails_deleteleadtitle))
                // The message is singular for one contact and plural for more.
                if (contactsToDelete.size == 1) {
                    builder.setMessage(getString(R.string.leaddetails_deleteleadmessage))
                } else if (contactsToDelete.size > 1) {
                    builder.setMessage(getString(R.string.myleads_deleteleadsconfirm))
                }

                builder.setPositiveButton(getString(R.string.general_ok)) { _, _ ->
                    if (!hasActionPaths) {
                        this@LeadsFragment.showNotAllDeletedDialog()
                    }
                    this@LeadsFragment.leadsViewModel.deleteContacts(contactsToDelete)
                    this@LeadsFragment.resetSelectionMode()
                }
                builder.setNegativeButton(getString(R.string.general_cancel)) { _, _ -> }
                builder.show()
            }
    }

    /**
     * Single-contact delete: the LeadsInterface callback asks for confirmation and, on OK, deletes
     * just that contact.
     */
    override fun onDeleteContact(lead: Contact) {
        val builder = AlertDialog.Builder(
            requireActivity(),
            R.style.AlertDialogTheme
        )
        builder.setTitle(getString(R.string.leaddetails_deleteleadtitle))
        builder.setMessage(getString(R.string.leaddetails_deleteleadmessage))

        builder.setPositiveButton(
            getString(R.string.general_ok),
            DialogInterface.OnClickListener { dialog, id ->
                this@LeadsFragment.leadsViewModel.deleteContact(lead)
            })

        builder.setNegativeButton(
            getString(R.string.general_cancel),
            DialogInterface.OnClickListener { dialog, id -> })
        builder.show()
    }

    private fun showAddMenuDialog() {
        // Positions 0 to 2 map to local contacts, a new lead and the groups screen, in the order
        // used below.
        val mnuTitles = arrayOf<CharSequence>(
            getString(R.string.general_contacts),
            getString(R.string.alerttype_newlead),
            getString(R.string.managegroups_title)
        )

        val ctx = activity ?: return
        val bdr = AlertDialog.Builder(ctx, R.style.AlertDialogTheme)
        bdr.setTitle(getString(R.string.general_add))
        bdr.setItems(mnuTitles,
            DialogInterface.OnClickListener { dialogInterface, position ->
                when (position) {
                    0 -> this@LeadsFragment.openLocalContacts()
                    1 -> this@LeadsFragment.openAddLead()
                    // Groups is opened by navigation, not for a result, so nothing comes back to
                    // onActivityResult.
                    2 -> this@LeadsFragment.openGroupsNav()
                }
            })

        bdr.setNegativeButton(
            getString(R.string.general_cancel),
            DialogInterface.OnClickListener { dialog, id -> dialog.dismiss() })

        bdr.show()
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Filters on every keystroke; clearing the field passes an empty or null string to the
        // view model.
        leadsViewModel.filterBySearch(newText)
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Submit only consumes the event, since filtering already happened while typing.
        return true
    }

    /**
     * Applies the link-button theme to the sort/filter button and does nothing before the view
     * exists.
     */
    private fun styleSearchButton() {
        if (!isViewCreated()) return

        (view?.findViewById<Button?>(ViewIds.sortFilterButton))?.let { btn ->
            ThemeStyler.applyLinkButtonTheme(btn)
        }
    }



}
//endregion
