/*
 * Shows lead groups from ContactGroupsViewModel in a mode set by boolean extras at start: picking
 * groups or browsing them, optionally with a way to create one. The view model holds the groups,
 * their checked state and the leads to add. The activity forwards taps and menu items to it and
 * redraws on each LiveData emission. Done branches on isLoadingReceivers: it either hands back the
 * checked groups' leads, or adds the carried leads to those groups and waits for the view model's
 * callback before closing. Through GroupsInterface, each row's buttons open or delete a group by
 * its position.
 */
package com.dornera.mainSDK.ui.activities.GroupSelect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.data.models.contacts.GroupsInterface
import com.dornera.mainSDK.ui.activities.Groups.GroupActivity
import contactgroups.ContactGroupsViewModel
import groupselect.GroupSelectAdapter
import ui.BaseActivity

/**
 * Lets the user pick lead groups. Extras: "leads" (the leads to add, a serializable list of
 * Contact), "isSelect" (rows can be checked), "isAddGroupEnabled" (the add menu item creates a new
 * group), "isLoadingReceivers" (the picked groups' leads are returned, not added to).
 * Done either adds the leads to every checked group and returns RESULT_OK, or, when loading
 * receivers, returns RESULT_OK with the leads of the checked groups under "SelectedContacts".
 */
class GroupsSelectActivity : BaseActivity(), GroupsInterface {

    private lateinit var groupsViewModel: ContactGroupsViewModel
    private lateinit var adapter: GroupSelectAdapter
    /**
     * This flag and the two below default to false when the extra or the whole extras bundle is
     * missing.
     */
    private var isSelect = false
    private var isAddGroupEnabled = false
    private var isLoadingReceivers = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groups_select)
        supportActionBar?.title = getString(R.string.managegroups_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        groupsViewModel = ViewModelProviders.of(this).get(ContactGroupsViewModel::class.java)

        intent.extras?.let { extras ->
            isSelect = extras.getBoolean("isSelect", false)
            isAddGroupEnabled = extras.getBoolean("isAddGroupEnabled", false)
            isLoadingReceivers = extras.getBoolean("isLoadingReceivers", false)
            // The leads are passed on as the serializable value, unchanged; without the key, none
            // are set.
            if (extras.containsKey("leads")) {
                groupsViewModel.setContacts(extras.getSerializable("leads"))
            }
        }

        adapter = GroupSelectAdapter(this, ArrayList(), this)
        val listView = findViewById<ListView>(R.id.groupsList)
        listView.adapter = adapter
        // In select mode a row tap toggles its check; otherwise it opens the group, just like the
        // info button.
        listView.setOnItemClickListener { _, _, position, _ ->
            if (isSelect) {
                groupsViewModel.toggleGroupAt(position)
            } else {
                groupDetailPressed(position)
            }
        }

        val refresh = findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        refresh.setOnRefreshListener { groupsViewModel.refresh() }

        // Each emission stops the refresh spinner, treats a null list as empty and rebuilds the
        // menu through invalidateOptionsMenu.
        groupsViewModel.getGroups().observe(this) { groups ->
            refresh.isRefreshing = false
            adapter.updateGroups(groups ?: ArrayList())
            invalidateOptionsMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The add item appears only with isAddGroupEnabled and done only with isSelect, so a
        // browse-only screen has neither.
        if (isAddGroupEnabled) {
            menuInflater.inflate(R.menu.add_icon, menu)
        }
        if (isSelect) {
            menuInflater.inflate(R.menu.done, menu)
        }
        ThemeStyler.tintMenuItems(menu)
        ThemeStyler.applyMenuTheme(this, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> goBack()
            R.id.add_icon -> showNewGroupDialog()
            R.id.done -> finishSelection()
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items return true; anything else goes to super.
        return true
    }

    private fun finishSelection() {
        // Receivers mode closes at once with the checked groups' leads and stores nothing.
        if (isLoadingReceivers) {
            val result = Intent()
            result.putExtra("SelectedContacts", groupsViewModel.getSelectedContacts())
            setResult(Activity.RESULT_OK, result)
            goBack()
        } else {
            // Otherwise the screen closes only from the callback, once the view model reports that
            // the add has finished.
            groupsViewModel.addSelectedContacts {
                setResult(Activity.RESULT_OK)
                goBack()
            }
        }
    }

    private fun showNewGroupDialog() {
        val input = EditText(this)
        input.hint = getString(R.string.managegroups_groupname)
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(getString(R.string.managegroups_newgroup))
            .setView(input)
            .setPositiveButton(getString(R.string.general_ok)) { _, _ ->
                val name = input.text.toString().trim()
                // The name is trimmed, so an empty or all-space name adds nothing; the dialog
                // closes either way.
                if (name.isNotEmpty()) {
                    groupsViewModel.addGroup(ContactsGroup(name = name))
                }
            }
            .setNegativeButton(getString(R.string.general_cancel)) { _, _ -> }
            .show()
    }

    /** The info button of a row: shows the group's leads. */
    override fun groupDetailPressed(position: Int) {
        // A position with no group opens nothing.
        val group = groupsViewModel.getGroup(position) ?: return
        val intent = Intent(this, GroupActivity::class.java)
        intent.putExtra("group", group)
        startActivity(intent)
        overridePendingTransition(R.anim.forward, R.anim.forward2)
    }

    override fun deleteGroup(position: Int) {
        // Removal is handed to the view model by row position.
        groupsViewModel.removeGroup(position)
    }

    override fun renameGroup(position: Int) {
    }
}
