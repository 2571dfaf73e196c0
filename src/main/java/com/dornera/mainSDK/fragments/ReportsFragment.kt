/*
 * Shows a list of reports, first filled from the CategoryCacheHolder cache and then replaced by a
 * fresh EventApi.getReports result. The reports list is the same instance handed to ReportAdapter,
 * so every update clears and refills it in place and then calls notifyDataSetChanged. Tapping a
 * row serializes that report to JSON and presents ReportDetailFragment with it, and the home
 * action pops back through MainActivity.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.ReportAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppState.CategoryCacheHolder
import com.dornera.mainSDK.models.reports.Report
import com.dornera.mainSDK.network.ApiClient.EventApi

class ReportsFragment : SMFragment() {

    /**
     * Shared by reference with the adapter; reassigning this field instead of mutating it would
     * leave the adapter showing the old list.
     */
    var reports: ArrayList<Report>
    var adapter: ReportAdapter

    init {
        reports = ArrayList()
        adapter = ReportAdapter(reports)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reports, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.reportslist_title), true, true)

        this.view!!.findViewById<ListView>(AppResources.ViewIds.lv).adapter = adapter
        this.view!!.findViewById<ListView>(AppResources.ViewIds.lv).setOnItemClickListener { adapterView, view, i, l ->
            reportPressed(reports[i])
        }

        // The cache is loaded before fetching so cached rows appear at once; that order also means
        // fetchReports sees a non-empty list and skips the progress dialog whenever a cache
        // exists.
        loadCache()
        fetchReports()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item?.itemId == android.R.id.home) {
            if (activity != null) {
                val main = activity as MainActivity?
                main!!.popBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The detail screen receives the report as a JSON string under the "report" key, not as a
     * parcelable object.
     */
    fun reportPressed(report: Report) {
        val bundle = Bundle()
        bundle.putString("report", Gson().toJson(report))

        if (activity != null) {
            val main = activity as MainActivity?
            main!!.present(ReportDetailFragment(), bundle)
        }
    }

    fun fetchReports() {

        // The blocking spinner is shown only when there is nothing on screen yet, e.g. an empty
        // cache on first launch.
        if (reports.isEmpty()) {
            if (activity != null) {
                (activity as SMActivity).showMainProgressDialog()
            }
        }

        // The dialog is removed whatever the outcome; on failure or null data the list keeps
        // whatever loadCache put there.
        EventApi.getReports { result1 ->
            if (activity != null) {
                (activity as SMActivity).removeMainProgressDialog()
            }

            if (result1.success) {
                val data = result1.data
                if (data != null) {
                    // The payload is turned back into a string and parsed as a JSON array, with
                    // the type token carrying the generic element type.
                    val apiReports = Gson().fromJson<ArrayList<Report>>(data.toString(), ReportListTypeToken().type)
                    reports.clear()
                    reports.addAll(apiReports)
                    // Storing the fresh list lets the next loadCache show it before the network
                    // answers.
                    CategoryCacheHolder.cacheReports(apiReports)
                }
            }

            adapter.notifyDataSetChanged()
        }
    }

    fun loadCache() {
        reports.clear()
        reports.addAll(CategoryCacheHolder.cachedReports())
        adapter.notifyDataSetChanged()
    }
}
