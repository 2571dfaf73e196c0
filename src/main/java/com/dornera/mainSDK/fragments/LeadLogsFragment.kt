/*
 * Shows the log entries of the lead passed in the "lead" argument as Contact JSON, which onCreate
 * decodes. onViewCreated wires the swipe layout and list view, then calls loadLogs once; each
 * pull-to-refresh calls it again. loadLogs shows the activity's main progress dialog, fetches logs
 * by the lead's leadPK, refills the shared logs list in place and notifies the adapter.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.ListView

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.ad
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.contacts.LeadLog
import com.dornera.mainSDK.models.network.WebAPIResponse
import com.dornera.mainSDK.network.ApiClient

/**
 * Shows the log entries of a lead in a pull-to-refresh list.
 */
public class LeadLogsFragment : SMFragment() {

    /**
     * Stays null when the arguments lack "lead", and while it is null loadLogs does nothing.
     */
    var lead: Contact? = null
    var logs: ArrayList<LeadLog> = ArrayList<LeadLog>()
    /**
     * Built over the logs instance, so loadLogs changes that list's contents instead of assigning
     * a new list.
     */
    var adapter: ad = ad(logs)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null && args.containsKey("lead")) {
            val packedLead = args.getString("lead")
            lead = Gson().fromJson(packedLead, Contact::class.java)
        }
    }

    //region android lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lead_log, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.leadlog_title), true, true)

        val swipe: SwipeRefreshLayout = getView()!!.findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipe)
            swipe.setColorScheme(
                    R.color.general_background
                    , R.color.general_background
                    , R.color.general_background
                    , R.color.general_background)
            // The refresh indicator is cleared as soon as loadLogs returns, so the main progress
            // dialog is what shows the fetch is still running.
            swipe.setOnRefreshListener { loadLogs(); swipe.isRefreshing = false }

        val v: ListView = getView()!!.findViewById<ListView>(AppResources.ViewIds.lv)
        v.adapter = adapter as ListAdapter?

        loadLogs()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item != null && item.itemId == android.R.id.home) {
            val activity: MainActivity? = getActivity() as MainActivity?
            activity?.popBack()
        }
        return super.onOptionsItemSelected(item)
    }
    //endregion

    //region helper functions
    /**
     * Refreshes the list of logs
     */
    fun loadLogs() {
        // A local copy of the mutable property gives a stable non-null value that the callback can
        // use.
        val lead = this.lead
        lead?.let{
            val activity = getActivity()
            activity?.let{
                (it as SMActivity).showMainProgressDialog()
            }

            ApiClient.EventApi.fetchLeadLogs(lead.leadPK.toString()) {
                response: WebAPIResponse ->

                val activity = getActivity()
                activity?.let{
                    (it as SMActivity).removeMainProgressDialog()
                }

                // Cleared before success is checked, so a failed or empty response leaves an empty
                // list rather than the old entries.
                logs.clear()
                if(response.success){
                    response.data?.let{
                        // The type token keeps the LeadLog element type, which a plain class
                        // literal would lose to generic erasure.
                        val logList = Gson().fromJson<ArrayList<LeadLog>>(it.toString(), LeadLogTypeToken().type)
                        logList?.let{ logs.addAll(logList) }
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }
    //endregion
}
