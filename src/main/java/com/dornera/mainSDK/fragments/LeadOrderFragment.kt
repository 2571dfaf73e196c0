/*
 * Shows the order history of one lead in a list. The lead arrives as JSON under the "lead"
 * argument and is parsed in onCreate. onViewCreated binds the list to the adapter and then asks
 * ApiClient for the history. The request's callback replaces the contents of orders and notifies
 * the adapter. Tapping a row sends that order, serialized to JSON under "order", to a detail
 * fragment, and the home button pops back through MainActivity.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.LeadOrderAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.models.contacts.Contact
import com.dornera.mainSDK.models.contacts.LeadOrder
import com.dornera.mainSDK.network.ApiClient

class LeadOrderFragment : SMFragment() {

    /**
     * Stays null when the argument is missing or fails to parse. The history request still runs in
     * that case, and lead?.leadPK.toString() then evaluates to the text "null".
     */
    var lead: Contact? = null
    val orders = ArrayList<LeadOrder>()
    val adapter = LeadOrderAdapter(orders)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getArguments()?.let {
            if (it.containsKey("lead")) {
                // Any exception from reading or parsing is swallowed, so a bad argument leaves
                // lead null instead of stopping creation.
                try {
                    val leadJson = it.getString("lead")
                    lead = Gson().fromJson(leadJson ,Contact::class.java)
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lead_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBar(getString(R.string.leadorders_title), true, true)

        getView()!!.findViewById<ListView>(AppResources.ViewIds.lv)?.adapter = adapter
        getView()!!.findViewById<ListView>(AppResources.ViewIds.lv)?.onItemClickListener = object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                // The row position indexes straight into orders, which holds whatever the last
                // successful fetch put there.
                orderPressed(orders[position])
            }
        }

        getContactOrderHistory()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            if (it.itemId == android.R.id.home) {
                activity?.let { (it as MainActivity).popBack() }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun orderPressed(order: LeadOrder) {
        activity?.let {
            val args = Bundle()
            args.putString("order", Gson().toJson(order))
            (it as MainActivity).present(LeadOrderDetailFragment(), args)
        }
    }

    private fun getContactOrderHistory() {
        // The dialog is shown before the request and removed in the callback whatever the result.
        // Each step is skipped if the fragment has no activity at that moment.
        activity?.let { (it as SMActivity).showMainProgressDialog() }
        ApiClient.getLeadOrderHistory(lead?.leadPK.toString()) { result ->
            activity?.let { (it as SMActivity).removeMainProgressDialog() }
            if (result.success) {
                result.data?.let { data ->
                    Gson().fromJson<ArrayList<LeadOrder>>(data.toString(), object : TypeToken<ArrayList<LeadOrder>>(){}.type)?.let {
                        // Clearing and then adding refills the same list instance in place. On a
                        // failed or unparsable response this is never reached, so earlier rows
                        // stay on screen.
                        orders.clear()
                        orders.addAll(it)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
