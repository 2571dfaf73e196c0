/*
 * Shows a list of reports from ReportsViewModel and opens one when a row is tapped. onViewCreated
 * attaches the adapter to the list and then observes reportsLiveData. Each emission goes through
 * onReportsLoaded into the adapter. A tap passes the row position to the view model, and its
 * callback supplies the report JSON that is handed to the details destination.
 */
package com.dornera.mainSDK.ui.fragments.LegacyReports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.reports.Report
import app.ui.clearFragmentSubtitle
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ids.ViewIds
import ui.reports.ReportAdapter
import ui.reports.ReportsViewModel
import ui.BaseFragment

class LegacyReportsFragment : BaseFragment() {
    private lateinit var reportsViewModel: ReportsViewModel
    /**
     * Created with an empty list so the ListView has an adapter before any data arrives; its
     * contents are replaced on each emission.
     */
    private val reportsAdapter = ReportAdapter(arrayListOf())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_legacy_reports, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                // Home navigates up, and super still runs afterward because this branch does not
                // return.
                navigateUp(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reportsViewModel = ViewModelProviders.of(this).get(ReportsViewModel::class.java)
        val lv = requireView().findViewById<ListView>(ViewIds.lv_reports)
        lv?.adapter = reportsAdapter
        lv?.setOnItemClickListener { _, _, position, _ ->
            openReport(position)
        }
        reportsViewModel.reportsLiveData.observe(this) { items ->
            onReportsLoaded(items)
        }
        clearFragmentSubtitle(this)
    }

    private fun openReport(index: Int) {
        // The row position is passed to the view model unchanged, and the returned JSON string is
        // stored under the "report" key of the navigation arguments.
        reportsViewModel.getReportJson(index) { content ->
            val bundle = Bundle()
            bundle.putString("report", content)
            navigateToDestination(this, R.id.navigation_legacy_reports_details, bundle)
        }
    }

    private fun onReportsLoaded(items: List<Report>) {
        resetFragmentActionBar(this)
        // Copied into a new ArrayList because setReports takes an ArrayList while the observer
        // delivers a List, so the adapter gets its own list rather than the one from LiveData.
        val list = arrayListOf<Report>()
        list.addAll(items)
        updateAdapter(list)
    }

    private fun updateAdapter(items: ArrayList<Report>) {
        reportsAdapter.setReports(items)
    }
}
