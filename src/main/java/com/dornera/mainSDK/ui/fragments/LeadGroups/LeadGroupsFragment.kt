/*
 * Lists the groups a lead belongs to, and lets the user refresh the list, delete a group, or add
 * groups through GroupsSelectActivity. The LeadGroupViewModel is created in onCreate and given the
 * "lead" argument before any view exists. onViewCreated then wires a GroupListAdapter and the
 * swipe refresh, and observes the groups LiveData. Each emitted list stops the refresh spinner and
 * replaces the adapter's contents. Pull-to-refresh and a return from group selection both go
 * through loadGroups, which turns the spinner on and asks the view model to refresh. Deletions
 * arrive through OnGroupDeleteListener as row positions.
 */
package com.dornera.mainSDK.ui.fragments.LeadGroups

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.contacts4.GroupListAdapter
import app.contacts4.LeadGroupViewModel
import app.contacts4.OnGroupDeleteListener
import app.ids.ViewIds
import app.ui.clearFragmentSubtitle
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.ui.activities.GroupSelect.GroupsSelectActivity
import ui.BaseFragment

class LeadGroupsFragment : BaseFragment(), OnGroupDeleteListener {

    private lateinit var leadGroupsViewModel: LeadGroupViewModel
    private lateinit var adapter: GroupListAdapter
    /**
     * This request code ties onActivityResult to the activity launched by openGroupSelect.
     */
    private val groupSelectRequestCode = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // View Model
        leadGroupsViewModel = ViewModelProviders.of(this).get(LeadGroupViewModel::class.java)

        // Set and update View Model.
        arguments?.let {
            leadGroupsViewModel.setLead(it.getSerializable("lead"))
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        return inflater.inflate(
                R.layout.fragment_lead_groups, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter of the list view.
        adapter = GroupListAdapter(context, ArrayList(), this)
        var listView = requireView().findViewById<ListView?>(ViewIds.listGroups)
        listView?.adapter = adapter

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshGroups)
        swipeRefreshLayout?.setOnRefreshListener {
            loadGroups()
        }

        clearFragmentSubtitle(this)

        // View Model
        leadGroupsViewModel.getLeadGroupsLiveData().observe(this, Observer<ArrayList<ContactsGroup>> { groups ->
            // Update the UI
            resetFragmentActionBar(this)

            val refreshLayout = this@LeadGroupsFragment.view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshGroups)
            // The spinner is cleared here rather than in loadGroups, so it stays on until the view
            // model actually delivers a list.
            refreshLayout?.isRefreshing = false
            showGroups(groups)
        })
    }

    private fun loadGroups() {

        val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshGroups)

        // Load groups.
        swipeRefreshLayout?.isRefreshing = true
        leadGroupsViewModel.refresh()
    }

    private fun showGroups(groups: ArrayList<ContactsGroup>) {
        // The adapter's whole contents are swapped for the new list, not merged with it.
        adapter.replaceGroups(groups)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.add_icon, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                navigateUp(this)
            }
            R.id.add_icon -> {
                openGroupSelect()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDelete(position: Int) {
        // The adapter reports a row position, and the view model uses that position to remove the
        // group.
        leadGroupsViewModel.removeGroup(position)
    }

    private fun openGroupSelect() {

        // Open the Group Select activity.
        val intent = Intent(context, GroupsSelectActivity::class.java)
        // GroupsSelectActivity receives the lead list from the view model, with both the add-group
        // flag and the select flag set to true.
        val bundle = Bundle()

        // The leads.
        bundle.putSerializable("leads", leadGroupsViewModel.getLeadList())

        // Should Add Group be present?
        bundle.putBoolean("isAddGroupEnabled", true)

        // Is Select group enabled?
        bundle.putBoolean("isSelect", true)

        intent.putExtras(bundle)
        startActivityForResult(intent, groupSelectRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the request code is checked. A result with any resultCode, including a cancelled
        // one, triggers the reload.
        if (requestCode == groupSelectRequestCode) {

            // Load groups
            val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)
            swipeRefreshLayout?.isRefreshing = true

            // Reload lead groups.
            Handler().postDelayed({
                // The reload is posted on the current thread's looper 1000 ms after the result
                // arrives. The spinner is turned on immediately beforehand, and loadGroups sets it
                // again.
                loadGroups()
            }, 1000)

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object
}
