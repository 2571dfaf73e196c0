/*
 * Lists admin events through EventListViewModel and EventListAdapter, with pull-to-refresh, a
 * filter screen and navigation to event details. The view model's events LiveData drives the list:
 * each emission stops the refresh spinner, updates the count on the filter button and hands the
 * events to the adapter. Filtering is a round trip: openFilter sends the current categories, date
 * label and category id to AdminEventsFilterActivity, and onActivityResult passes the chosen
 * values back into the view model.
 */
package com.dornera.mainSDK.ui.fragments.AdminEvents

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.events.EventListAdapter
import app.events.EventListViewModel
import app.ids.ViewIds
import app.ui.clearFragmentSubtitle
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.ui.activities.AdminEventsFilter.AdminEventsFilterActivity
import ui.BaseFragment

class AdminEventsFragment : BaseFragment() {

  /**
   * This request code is used both by startActivityForResult in openFilter and by the check in
   * onActivityResult, so only results from the filter screen are applied.
   */
  private val requestCode = 2

  private lateinit var viewModel: EventListViewModel
  private lateinit var adapter: EventListAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewModel = ViewModelProviders.of(this).get(EventListViewModel::class.java)
    // The adapter is built in onCreate rather than per view, so the same adapter is reattached
    // when the view is recreated.
    adapter = EventListAdapter(requireContext())
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.fragment_admin_events, container, false)

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      navigateUp(this@AdminEventsFragment)
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    clearFragmentSubtitle(this@AdminEventsFragment)

    view.findViewById<View?>(ViewIds.filterBar)?.findViewById<Button?>(ViewIds.filterButton)?.setOnClickListener {
      openFilter()
    }
    view.findViewById<ListView?>(ViewIds.eventsList)?.adapter = adapter
    view.findViewById<ListView?>(ViewIds.eventsList)?.setOnItemClickListener { _, _, position, _ ->
      openEventDetails(position)
    }
    // The spinner is turned on here and turned off only by the events observer, so it stays
    // visible until loadData leads to a new emission.
    view.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)?.setOnRefreshListener {
      this@AdminEventsFragment.view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)?.setRefreshing(true)
      viewModel.loadData()
    }

    viewModel.getEventsLiveData().observe(this@AdminEventsFragment) { events ->
      this@AdminEventsFragment.view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefresh)?.setRefreshing(false)
      resetFragmentActionBar(this@AdminEventsFragment)
      updateFilterButton()
      adapter.updateEvents(events)

    }

  }

  private fun openEventDetails(position: Int) {
    // The view model resolves the clicked position to an event and calls back with it; the event
    // travels under the "adminEvent" key that AdminEventsDetailsFragment reads in onCreate.
    viewModel.selectEvent(position) { event ->
      val bundle = Bundle().apply {
        putParcelable("adminEvent", event)
      }
      navigateToDestination(this@AdminEventsFragment, R.id.navigation_admin_events_details, bundle)
    }
  }

  private fun openFilter() {
    // onActivityResult reads back the same "selected_date" and "selected_category" keys from the
    // result.
    val bundle = Bundle().apply {
      putParcelableArrayList("categories", viewModel.getCategories())
      putString("selected_date", viewModel.getFilterLabel())
      putInt("selected_category", viewModel.getSelectedCategoryId())
    }
    val intent = Intent(context, AdminEventsFilterActivity::class.java).apply {
      putExtras(bundle)
    }
    startActivityForResult(intent, requestCode)
  }

  private fun updateFilterButton() {
    // The label is the general_filter string followed by the event count in parentheses; with 12
    // events it ends in " (12)".
    view?.findViewById<View?>(ViewIds.filterBar)?.findViewById<Button?>(ViewIds.filterButton)?.text =
        getString(R.string.general_filter) + " (" + viewModel.getEventCount() + ")"
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {
      data.extras?.let {
        val date = it.getString("selected_date", "")
        val category = it.getInt("selected_category", 0)
        // Only a changed date label clears the subtitle; a new category on its own keeps it, but
        // selectFilter runs in both cases.
        if (date != viewModel.getFilterLabel()) {
          clearFragmentSubtitle(this@AdminEventsFragment)
        }
        viewModel.selectFilter(date, category)
      }
    }
  }

}
