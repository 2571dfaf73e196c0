/*
 * Shows a lead's order history as a list and opens a detail screen for a tapped order. onCreate
 * reads the lead from a JSON "lead" argument. onViewCreated attaches ordersAdapter to the list and
 * calls loadOrders, which fetches the history and refills the shared orders list. The adapter and
 * the click handler read that same list, so a row position indexes straight into orders.
 * openOrderDetails passes the chosen order on as JSON under the "order" key, which the detail
 * screen reads.
 */
package com.dornera.mainSDK.ui.fragments.LeadOrder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import app.ids.ViewIds
import app.leads2.LeadOrderAdapter
import app.network.WebApiClient
import app.ui.clearFragmentSubtitle
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.LeadOrder
import ui.BaseFragment

class LeadOrderFragment : BaseFragment() {
    /**
     * Stays null when the "lead" argument is absent or fails to parse.
     */
    private var lead: Contact? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    val orders = arrayListOf<LeadOrder>()
    /**
     * Built over the orders list itself, so edits to orders appear once notifyDataSetChanged is
     * called.
     */
    private val ordersAdapter = LeadOrderAdapter(orders)

    private fun loadOrders() {
        clearFragmentSubtitle(this)

        // With a null lead the id sent is the string "null", because toString is called on a null
        // value.
        WebApiClient.getContactOrderHistory(lead?.leadPK.toString()) { response ->
            resetFragmentActionBar(this@LeadOrderFragment)

            if (response.success) {
                response.data?.let {
                    val ordersArray =
                        Gson().fromJson<ArrayList<LeadOrder>>(
                            it.toString(),
                            object : TypeToken<ArrayList<LeadOrder>>() {}.type
                        )
                    // A null parse result keeps the orders already shown.
                    if (ordersArray != null) {
                        // Cleared and refilled in place rather than reassigned, because the
                        // adapter holds this exact list object.
                        orders.clear()
                        orders.addAll(ordersArray)
                        ordersAdapter.notifyDataSetChanged()
                    }
                }

            }
        }
    }

    private fun openOrderDetails(order: LeadOrder) {
        // Returns without navigating when the fragment has no activity.
        if (activity == null) return

        val bundleData = Bundle()
        bundleData.putString("order", Gson().toJson(order))
        navigateToDestination(this, R.id.navigation_lead_order_details, bundleData)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            if (bundle.containsKey("lead")) {
                try {
                    lead = Gson().fromJson(bundle.getString("lead"), Contact::class.java)
                } catch (ex: Exception) {

                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_lead_order, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home navigates up, but the base class result is still returned.
        if (item.itemId == android.R.id.home) {
            navigateUp(this)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findCachedView(ViewIds.listView)?.let { view ->
            if (view is ListView) {
                view.adapter = ordersAdapter
            }
        }

        findCachedView(ViewIds.listView)?.let { view ->
            if (view is ListView) {
                view.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    openOrderDetails(orders[position])
                }
            }
        }

        loadOrders()
    }

    // Looks a view up once and keeps it until the view is destroyed.
    fun findCachedView(id: Int): View? {
        val cached = viewCache[id]
        if (cached != null) return cached
        // With no view hierarchy yet, returns null without caching, so a later call can still find
        // the view.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }
}
