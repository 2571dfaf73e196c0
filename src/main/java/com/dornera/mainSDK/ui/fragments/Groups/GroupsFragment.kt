/*
 * Shows the user's contact groups in a list and lets them add, rename, delete and open groups.
 * Data comes from ContactGroupsViewModel, whose LiveData feeds the list adapter; every change made
 * here goes through the view model, and the refreshed list arrives back through that observer. The
 * view model's allSelected flag switches between a browse mode (add and edit actions; a tap opens
 * the group) and an edit mode (rename and delete actions; a tap toggles selection). Changing that
 * flag invalidates the options menu, which is rebuilt from the flag. Confirmation and name-entry
 * dialogs are built here, and their OK buttons call into the view model.
 */
package com.dornera.mainSDK.ui.fragments.Groups

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ids.ViewIds
import app.ui.clearFragmentSubtitle
import app.ui.hideFragmentKeyboard
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.data.models.contacts.GroupsInterface
import contactgroups.ContactsGroupAdapter
import contactgroups.ContactGroupsViewModel
import ui.BaseFragment

class GroupsFragment : BaseFragment(), GroupsInterface {

    /**
     * Assigned only in onViewCreated, so every menu and lifecycle callback that reads it must run
     * after the view has been created.
     */
    private lateinit var groupsViewModel: ContactGroupsViewModel
    private lateinit var adapter: ContactsGroupAdapter
    /**
     * Kept so that later selection changes can retitle or enable items outside the menu callbacks;
     * it is null until the menu is first created.
     */
    private var menu: Menu? = null

    // Passed to confirmDelete to delete all selected groups instead of a single one
    private val noSelectionId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        this.menu = menu

        // updateMenuState and updateDeleteTitle find items by position, so the order of these
        // inflate calls decides which items they change.
        if (groupsViewModel.allSelected) {
            inflater.inflate(R.menu.rename, menu)
            inflater.inflate(R.menu.delete_cancel, menu)
            updateMenuState()
        } else {
            inflater.inflate(R.menu.add_icon, menu)
            inflater.inflate(R.menu.edit, menu)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_groups, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                navigateUp(this)
            }
            R.id.add_icon -> {
                showAddGroupDialog()
            }
            R.id.cancel -> {
                cancelEdit()
            }
            R.id.delete -> {
                deleteSelected()
            }
            R.id.edit -> {
                enterEditMode()
            }
            R.id.rename -> {
                renameSelected()
            }
        }
        // Each handled item still falls through to the superclass, and its result is what gets
        // returned.
        return super.onOptionsItemSelected(item)
    }

    /**
     * GroupsInterface callback; the adapter receives this fragment as that interface. Deleting a
     * single group this way leaves edit mode unchanged.
     */
    override fun deleteGroup(groupIndex: Int) {
        confirmDelete(groupIndex)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Reapplies the selected count to the delete title each time the menu is prepared in edit
        // mode.
        if (groupsViewModel.allSelected) {
            updateDeleteTitle()
        }
    }

    override fun groupDetailPressed(index: Int) {
    }

    override fun onResume() {
        super.onResume()
        // Refreshes only when the flag was already set, then sets it, so every resume after this
        // one reloads the groups, for example on returning from the details screen.
        if (groupsViewModel.selectionActive) {
            groupsViewModel.refresh()
        }
        groupsViewModel.selectionActive = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        groupsViewModel = ViewModelProviders.of(this).get(ContactGroupsViewModel::class.java)

        // Starts with an empty list; the groups observer below fills it. The adapter also gets the
        // current mode, so a recreated view keeps edit mode.
        adapter = ContactsGroupAdapter(
            activity,
            ArrayList(),
            this,
            groupsViewModel.allSelected
        )

        requireView().findViewById<ListView>(ViewIds.groupsList)?.adapter = adapter

        requireView().findViewById<ListView>(ViewIds.groupsList)?.setOnItemClickListener { _, _, position, _ ->
            onGroupClicked(position)
        }

        // Set up SwipeRefreshLayout
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.setOnRefreshListener {
            groupsViewModel.refresh()
        }

        // Clear subtitle
        clearFragmentSubtitle(this)

        // Observe data
        groupsViewModel.getGroups().observe(this) { groups ->
            resetFragmentActionBar(this)
            // Stops the pull-to-refresh spinner, and also the one that showAddGroupDialog turns
            // on, once the new list arrives.
            this.view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = false
            groups?.let { showGroups(it) }
        }
    }

    /**
     * GroupsInterface callback that opens the same rename dialog as the menu action.
     */
    override fun renameGroup(groupIndex: Int) {
        showRenameDialog(groupIndex)
    }

    private fun exitEditMode() {
        // Clearing the flag before invalidating the menu makes the rebuilt menu show add and edit
        // again.
        groupsViewModel.allSelected = false
        adapter.setSelectable(false)
        groupsViewModel.clearSelection()
        activity?.invalidateOptionsMenu()
    }

    private fun cancelEdit() {
        exitEditMode()
    }

    private fun deleteSelected() {
        // Does nothing when no group is selected, so no empty confirmation dialog is shown.
        if (groupsViewModel.getSelectedCount() > 0) {
            confirmDelete(noSelectionId)
        }
    }

    private fun enterEditMode() {
        groupsViewModel.allSelected = true
        adapter.setSelectable(true)
        // Causes onCreateOptionsMenu to run again, which now inflates the rename and delete items.
        activity?.invalidateOptionsMenu()
    }

    private fun onGroupClicked(groupIndex: Int) {
        if (groupsViewModel.allSelected) {
            // In edit mode a tap changes the selection, so the delete count and the rename enabled
            // state are refreshed straight away.
            groupsViewModel.toggleSelection(groupIndex)
            updateDeleteTitle()
            updateMenuState()
        } else {
            val bundle = Bundle().apply {
                // The details destination receives the group parcelable under the key "group".
                putParcelable("group", groupsViewModel.getGroup(groupIndex))
            }
            navigateToDestination(this, R.id.navigation_group_details, bundle)
        }
    }

    private fun renameSelected() {
        // Rename needs exactly one selected group; with zero or several it does nothing.
        if (groupsViewModel.hasSingleSelection()) {
            showRenameDialog(groupsViewModel.getFirstSelectedIndex())
        }
    }

    private fun showRenameDialog(group: Int) {
        activity?.let { ctx ->
            val dialogBuilder = AlertDialog.Builder(ctx, R.style.AlertDialogTheme)
            dialogBuilder.setTitle("Rename")

            val edittext = EditText(ctx).apply {
                isSingleLine = false
                setLines(1)
                maxLines = 1
                isSingleLine = true
                gravity = Gravity.TOP or Gravity.LEFT
                isHorizontalScrollBarEnabled = false
                setPadding(24, 24, 24, 24)
                hint = getString(R.string.managegroups_groupname)
                // Pre-fills the current name so the user edits it instead of retyping it.
                setText(groupsViewModel.getGroupName(group))
                imeOptions = EditorInfo.IME_ACTION_DONE
                requestFocus()
            }
            dialogBuilder.setView(edittext)

            dialogBuilder.setPositiveButton(
                getString(R.string.general_ok)
            ) { dialog, which ->
                val input = edittext.text?.toString()
                // Empty input closes the dialog without renaming, and edit mode stays on.
                if (input != null && input.isNotEmpty()) {
                    groupsViewModel.renameGroup(group, input)
                    exitEditMode()
                }
            }

            dialogBuilder.setNegativeButton(
                getString(R.string.general_cancel)
            ) { dialog, which ->
                hideFragmentKeyboard(this)
            }

            val dialog = dialogBuilder.create()
            // Asks for the soft keyboard as soon as the dialog opens, so the field can be typed
            // into at once.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            dialog.show()
        }
    }

    private fun confirmDelete(groupIndex: Int) {
        activity?.let { ctx ->
            val dialogBuilder = AlertDialog.Builder(ctx, R.style.AlertDialogTheme)
            dialogBuilder.setTitle(getString(R.string.general_delete))

            dialogBuilder.setMessage(getString(R.string.managegroups_deletegroupsconfirm))

            dialogBuilder.setNegativeButton(
                getString(R.string.general_cancel)
            ) { dialog, which -> }

            dialogBuilder.setPositiveButton(
                getString(R.string.general_ok)
            ) { dialog, which ->
                if (groupIndex == noSelectionId) {
                    groupsViewModel.deleteSelectedGroups()
                    exitEditMode()
                } else {
                    groupsViewModel.removeGroup(groupIndex)
                }
            }

            dialogBuilder.show()
        }
    }

    /**
     * Builds a title such as "Delete (3)" when three groups are selected, assuming the
     * general_delete string is "Delete".
     */
    private fun updateDeleteTitle() {
        val before = getString(R.string.general_delete)
        val inBetween = " ("
        val after = groupsViewModel.getSelectedCount()
        val endOfString = ")"

        val concatTitle = "$before$inBetween$after$endOfString"

        // Index 1 is the second item in the edit-mode menu, whichever item the inflate order in
        // onCreateOptionsMenu puts there.
        menu?.getItem(1)?.setTitle(concatTitle)
    }

    private fun updateMenuState() {
        val item = menu?.getItem(0)
        // Item 0 in edit mode, the first one inflated, is enabled only for a single selection; its
        // action view is dimmed to half opacity otherwise.
        item?.setEnabled(groupsViewModel.hasSingleSelection())
        item?.actionView?.alpha = if (groupsViewModel.hasSingleSelection()) 1f else 0.5f
    }

    private fun showGroups(groups: List<ContactsGroup>) {
        adapter.setGroups(groups)
    }

    private fun showAddGroupDialog() {
        activity?.let { ctx ->
            val builder = AlertDialog.Builder(ctx, R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.managegroups_newgroup))
            val input = EditText(ctx).apply {
                isSingleLine = true
                setLines(1)
                gravity = Gravity.TOP or Gravity.LEFT
                isHorizontalScrollBarEnabled = false
                setPadding(24, 24, 24, 24)
                hint = getString(R.string.managegroups_groupname)
                imeOptions = EditorInfo.IME_ACTION_DONE
                requestFocus()
            }
            builder.setView(input)

            builder.setPositiveButton(
                getString(R.string.general_ok)
            ) { dialog, which ->
                if (input.text?.toString()?.isNotEmpty() == true) {
                    // A new group starts with id 0L, a null third field and no contacts; the view
                    // model decides what is stored.
                    val group = ContactsGroup(
                        0L,
                        input.text.toString(),
                        null,
                        ArrayList<Contact>()
                    )
                    groupsViewModel.addGroup(group)
                    // Shows the spinner until the observer delivers the updated list and turns it
                    // off.
                    view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = true
                }
            }

            builder.setNegativeButton(
                getString(R.string.general_cancel)
            ) { dialog, which ->
                hideFragmentKeyboard(this)
            }

            val dialog = builder.create()
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            dialog.show()
        }
    }

}
