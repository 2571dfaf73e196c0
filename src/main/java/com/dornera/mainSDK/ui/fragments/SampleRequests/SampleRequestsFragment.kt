/*
 * Shows a list of sample orders held by SampleRequestViewModel, refreshed by swipe or on resume,
 * with a separate sort/filter screen. Each emission of the view model's filteredOrdersLiveData
 * stops the refresh spinner and goes to showSamples, which updates the filter button count, the
 * empty message and the adapter. The sort/filter activity receives the current sort, type and
 * order values and returns new ones through onActivityResult. Android delivers that result before
 * onResume, so onActivityResult clears refreshOnResume to make the next onResume skip its refresh.
 * Tapping a row fetches that order's JSON from the view model and navigates to the details
 * destination with it.
 */
package com.dornera.mainSDK.ui.fragments.SampleRequests

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.core.ThemeStyler
import app.ids.ViewIds
import app.samples.SampleRequestAdapter
import app.samples.SampleRequestViewModel
import app.ui.navigateToDestination
import app.ui.navigateUp

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sample.SampleOrder
import com.dornera.mainSDK.ui.activities.SampleRequestsSortFilter.SampleRequestsSortFilterActivity

import ui.BaseFragment

class SampleRequestsFragment : BaseFragment() {

    private lateinit var sampleRequestsViewModel: SampleRequestViewModel
    private lateinit var adapter: SampleRequestAdapter
    /**
     * Tags the sort/filter launch so onActivityResult can tell its result apart; the parameter of
     * the same name there is compared against this field.
     */
    private val requestCode = 2
    /**
     * Starts true so the first resume refreshes; onActivityResult clears it for a single resume,
     * and onResume sets it back to true after checking it.
     */
    private var refreshOnResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sample_requests, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * The three values go in under the same keys that onActivityResult reads back, so the activity
     * opens with the current selection.
     */
    private fun launchSortFilter() {
        val sortFilterIntent = Intent(context, SampleRequestsSortFilterActivity::class.java)
        val bundle = Bundle()

        bundle.putInt("requestSort", sampleRequestsViewModel.sortField.value)
        bundle.putInt("requestType", sampleRequestsViewModel.fulfilmentFilter.value)
        bundle.putInt("requestOrder", sampleRequestsViewModel.sortOrder.value)

        sortFilterIntent.putExtras(bundle)

        startActivityForResult(sortFilterIntent, requestCode)
    }

    private fun openSampleDetails(position: Int) {
        // The context check runs inside the callback, so navigation is skipped if the fragment has
        // no context by the time the JSON arrives.
        sampleRequestsViewModel.getOrderJson(position) { orderJson ->
            if (context != null) {
                val bundle = Bundle()

                bundle.putString("sampleRequestJson", orderJson)

                navigateToDestination(this@SampleRequestsFragment, R.id.navigation_sample_request_details, bundle)
            }
        }
    }

    private fun showSamples(orders: ArrayList<SampleOrder>) {
        val filterButton = view?.findViewById<View>(ViewIds.FILTER_CONTAINER)?.findViewById<Button>(ViewIds.FILTER_BUTTON)
        // The label is followed by the number of orders passed in; for example, 3 orders give
        // "<label> (3)".
        filterButton?.text = "${getString(R.string.general_filter)} (${orders.size})"

        // The error text is visible only for an empty list and is gone otherwise.
        view?.findViewById<TextView>(ViewIds.NO_SAMPLES_ERROR)
            ?.setVisibility(if (orders.isEmpty()) View.VISIBLE else View.GONE)

        adapter.replaceOrders(orders)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result from the sort/filter activity, including a cancel, suppresses the next
        // refresh. Only RESULT_OK with extras applies new filters.
        if (requestCode == this.requestCode) {
            refreshOnResume = false

            if (resultCode == Activity.RESULT_OK) {
                val returnedBundle = data?.extras

                if (returnedBundle != null) {
                    // Bundle.getInt returns 0 for any of the three keys that is missing.
                    sampleRequestsViewModel.selectFilters(
                        returnedBundle.getInt("requestSort"),
                        returnedBundle.getInt("requestType"),
                        returnedBundle.getInt("requestOrder")
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logEvent(getString(R.string.galderex_samplerequests), true, true)

        // The view model is scoped to this fragment, so it outlives view recreation while the
        // fragment lives.
        sampleRequestsViewModel = ViewModelProviders.of(this).get(SampleRequestViewModel::class.java)

        // restore the orders passed in the arguments
        val bundle = arguments

        if (bundle != null) {
            val sampleRequestsJsonString = bundle.getString("sampleRequestsJson")

            // Orders passed as JSON in the arguments are loaded into the view model before the
            // list is set up.
            sampleRequestsJsonString?.let { sampleRequestsViewModel.restoreOrders(it) }
        }

        // set up list view
        adapter = SampleRequestAdapter(context, ArrayList())
        // The adapter starts empty and is filled only through showSamples.
        requireView().findViewById<ListView>(ViewIds.ITEM_LIST)?.adapter = adapter
        requireView().findViewById<ListView>(ViewIds.ITEM_LIST)?.setOnItemClickListener { _, _, position, _ -> openSampleDetails(position) }

        // set up swipe to refresh
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH_VIEW)?.setOnRefreshListener { sampleRequestsViewModel.refresh() }

        // set up styles
        ThemeStyler.applyStandardTextColorBook(requireView().findViewById<TextView>(ViewIds.NO_SAMPLES_ERROR))

        // register observable
        sampleRequestsViewModel.filteredOrdersLiveData.observe(this, Observer<ArrayList<SampleOrder>> { orders ->
            this.view?.findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH_VIEW)?.setRefreshing(false)

            // Every emission, null or not, stops the swipe spinner. Only a non-null list reaches
            // showSamples.
            if (orders != null) {
                showSamples(orders)
            }
        })

        requireView().findViewById<View>(ViewIds.FILTER_CONTAINER)?.
            findViewById<Button>(ViewIds.FILTER_BUTTON)?.setOnClickListener {
            launchSortFilter()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                // After navigating up, control still falls through to the superclass result below.
                navigateUp(this)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        if (this.refreshOnResume) {
            // The spinner is shown here and hidden by the observer when the refreshed list
            // arrives.
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH_VIEW)?.setRefreshing(true)
            sampleRequestsViewModel.refresh()
        }

        // Reset after the check, so a suppressed refresh applies to one resume only.
        this.refreshOnResume = true
    }
}
