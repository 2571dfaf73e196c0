/*
 * Shows a lead's log entries in a vertical list with pull-to-refresh. onViewCreated gets the view
 * model, wires the refresh gesture to refresh(), passes an optional serialized "lead" argument to
 * setContact and turns the spinner on. The logs LiveData observer then turns the spinner off and
 * hands each non-null list to the adapter through updateAdapter.
 */
package com.dornera.mainSDK.ui.fragments.LeadLog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.LeadLog
import app.ui.navigateUp
import app.ids.ViewIds
import app.ui.lead.LeadLogAdapter
import app.ui.lead.LeadLogsViewModel
import ui.BaseFragment

/**
 * A fragment containing leadLogs
 */
class LeadLogsFragment : BaseFragment() {

    companion object LeadLogsCompanion {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow triggers navigateUp, but control still falls through to super, so the
        // result is whatever the base class returns.
        if (item.itemId == android.R.id.home) {
            navigateUp(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_lead_log, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both lateinit fields are set in onViewCreated; reading either earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var leadLogsViewModel: LeadLogsViewModel
    private lateinit var adapter: LeadLogAdapter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same view model instance survives configuration changes.
        leadLogsViewModel = ViewModelProviders.of(this).get(LeadLogsViewModel::class.java)
        adapter = LeadLogAdapter(activity)
        // All four spinner colors are the same resource, so the spinner shows a single color.
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setColorScheme(
                R.color.general_background,
                R.color.general_background,
                R.color.general_background,
                R.color.general_background)
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener { leadLogsViewModel.refresh() }
        view.findViewById<RecyclerView>(ViewIds.recyclerView)?.layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(ViewIds.recyclerView)?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        view.findViewById<RecyclerView>(ViewIds.recyclerView)?.adapter = adapter
        // setContact is called only when the "lead" key is present.
        arguments?.let {
            if (it.containsKey("lead")) {
                leadLogsViewModel.setContact(it.getSerializable("lead"))
            }
        }
        // The spinner is turned on before observing so it stays visible until the first list
        // arrives.
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = true
        // The observer looks the view up again with safe calls, so it does nothing once the view
        // is gone; a null emission stops the spinner but leaves the adapter unchanged.
        leadLogsViewModel.getLogs().observe(this, Observer { list ->
            this@LeadLogsFragment.view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = false
            list?.let { updateAdapter(it) }
        })
    }

    private fun updateAdapter(updatedList: ArrayList<LeadLog>) {
        adapter.updateLogs(updatedList)
    }
}
