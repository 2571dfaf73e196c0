/*
 * Shows one admin event from the "adminEvent" parcelable in the fragment arguments, along with its
 * check-in statistics. onCreate gives that event to EventDetailViewModel before any view exists,
 * so bindDetails in onViewCreated can fill the title, location and date straight from the view
 * model. Two LiveData observers, one for checked-in data and one for registered data, both run
 * updateStats, which rereads both counts and redraws the numbers, the percentage and the progress
 * bar.
 */
package com.dornera.mainSDK.ui.fragments.AdminEvents

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import app.events.EventDetailViewModel
import app.ids.ViewIds
import app.ui.clearFragmentSubtitle
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.adminevents.AdminEvent
import ui.BaseFragment

class AdminEventsDetailsFragment : BaseFragment() {

  companion object { }

  private lateinit var viewModel: EventDetailViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewModel = ViewModelProviders.of(this).get(EventDetailViewModel::class.java)
    val arguments = arguments
    // If the "adminEvent" key is absent, loadEvent is not called and the view model stays as it
    // was created.
    if (arguments != null && arguments.containsKey("adminEvent")) {
      val event = arguments.getParcelable<AdminEvent>("adminEvent")
      viewModel.loadEvent(event)
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.fragment_admin_events_details, container, false)

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      navigateUp(this@AdminEventsDetailsFragment)
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    clearFragmentSubtitle(this@AdminEventsDetailsFragment)
    bindDetails()

    // A change in either source redraws both counts, because updateStats reads both afresh each
    // time.
    viewModel.getCheckedInData().observe(this@AdminEventsDetailsFragment) { updateStats() }
    viewModel.getRegisteredData().observe(this@AdminEventsDetailsFragment) { updateStats() }
  }

  private fun updateStats() {
    resetFragmentActionBar(this@AdminEventsDetailsFragment)

    val checkedIn = viewModel.getCheckedInCount()
    val registered = viewModel.getRegisteredCount()

    view?.findViewById<TextView?>(ViewIds.checkedInCountText)?.text = checkedIn.toString()
    view?.findViewById<TextView?>(ViewIds.registeredCountText)?.text = registered.toString()

    // A registered count of zero skips the division, so the percentage text and progress bar keep
    // whatever they showed before.
    if (registered > 0) {
      // For example, 30 checked in of 120 registered gives 25.0, shown as "25%"; toInt truncates,
      // so 2 of 3 gives 66.6 and "66%".
      val percent = checkedIn.toFloat() / registered * 100
      view?.findViewById<TextView?>(ViewIds.checkedInPercentText)?.text = "${percent.toInt()}%"
      // The animated setProgress overload exists only from API 24, so on older devices the
      // progress bar is not updated here.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        view?.findViewById<ProgressBar?>(ViewIds.checkedInProgressBar)?.setProgress(percent.toInt(), true)
      }
    }
  }

  private fun bindDetails() {
    view?.findViewById<TextView?>(ViewIds.eventTitleText)?.text = viewModel.getEventTitle()
    // An empty location name hides the location line instead of leaving a blank row.
    view?.findViewById<TextView?>(ViewIds.eventLocationText)?.visibility = if (viewModel.getLocationName().isEmpty()) View.GONE else View.VISIBLE
    view?.findViewById<TextView?>(ViewIds.eventLocationText)?.text = viewModel.getLocationName()
    view?.findViewById<TextView?>(ViewIds.eventDateText)?.text = viewModel.getEventDateRange()
  }

}
