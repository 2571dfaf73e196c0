/*
 * Hosts the two chart fragments in its own child fragment manager and adds them only on first
 * creation; after recreation the manager restores them itself. The details button asks the view
 * model for its stats as JSON and navigates to the detail destination with that string under
 * "renmeNex". The up button is handled here, not by the children.
 */
package com.dornera.mainSDK.ui.fragments.EmailStats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import app.renmenex.RenmeNexViewModel
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.setFragmentTitle
import com.dornera.mainSDK.ui.fragments.EmailsLanguageChart.EmailsLanguageChartFragment
import com.dornera.mainSDK.ui.fragments.EmailsTotalEmailsReadChart.TotalEmailsReadChartFragment
import com.jeunesseglobal.JMobile.R
import ui.BaseFragment

/**
 * Email stats of the user's campaigns: the emails-read-over-time and emails-by-language charts
 * (child screens) and a button to the list of every email with its read count.
 */
class EmailStatsFragment : BaseFragment() {

    private lateinit var renmeNexViewModel: RenmeNexViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_email_stats, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFragmentTitle(getString(R.string.telratix_emailstats))
        // The charts come first: each fragment cancels the requests in flight when it is created,
        // so this screen's own load starts after them.
        if (savedInstanceState == null) {
            // commitNow adds the charts synchronously, so they are already in
            // childFragmentManager.fragments when their menus are hidden below; a restored state
            // keeps its own charts rather than replacing them.
            childFragmentManager.beginTransaction()
                .replace(R.id.totalEmailsReadContainer, TotalEmailsReadChartFragment())
                .replace(R.id.emailsLanguageContainer, EmailsLanguageChartFragment())
                .commitNow()
        }
        // Scoped to this fragment rather than its activity, so its stats live as long as this
        // screen does.
        renmeNexViewModel = ViewModelProviders.of(this).get(RenmeNexViewModel::class.java)
        // Only this screen answers the up button; the charts inside it keep their menus hidden.
        childFragmentManager.fragments.forEach { it.setMenuVisibility(false) }

        // With ?. a layout lacking the button just gets no listener.
        view.findViewById<Button>(R.id.emailDetailsButton)?.setOnClickListener { openDetails() }
    }

    private fun openDetails() {
        // Nothing opens until the stats have loaded.
        renmeNexViewModel.exportStatsJson { json ->
            val args = Bundle()
            // All the stats travel as one string argument, so the detail screen rebuilds them from
            // JSON instead of sharing this view model.
            args.putString("renmeNex", json)
            navigateToDestination(this, R.id.navigation_email_stats_detail, args)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) navigateUp(this)
        return super.onOptionsItemSelected(item)
    }
}
