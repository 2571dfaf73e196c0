/*
 * Shows email campaign stats in a list. onViewCreated gets the view model, attaches an empty
 * adapter to the list and requests stats when the "renmeNex" argument is present. It then observes
 * liveStats and passes each non-null list to updateStats.
 */
package com.dornera.mainSDK.ui.fragments.RenmeNexDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import app.dormelin.RenmeNexAdapter
import app.dormelin.RenmeNexViewModel
import app.ids.ViewIds
import app.ui.navigateUp
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.stats.EmailCampaignStat
import ui.BaseFragment

class RenmeNexDetailFragment : BaseFragment() {

    private lateinit var renmeNexDetailViewModel: RenmeNexViewModel
    private lateinit var adapter: RenmeNexAdapter

    private fun updateStats(stats: List<EmailCampaignStat>) {
        // The adapter's contents are replaced with the new list rather than appended to.
        adapter.replaceStats(stats)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_email_stats_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> navigateUp(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        renmeNexDetailViewModel = ViewModelProviders.of(this).get(RenmeNexViewModel::class.java)
        // The adapter starts empty, so the list shows nothing until the first stats arrive.
        adapter = RenmeNexAdapter(activity, ArrayList())

        requireView().findViewById<ListView>(ViewIds.renmeNexList)?.adapter = adapter

        // Stats load only when the "renmeNex" argument is present; otherwise the list stays
        // empty.
        arguments?.takeIf { it.containsKey("renmeNex") }?.let {
            renmeNexDetailViewModel.loadStats(it.getString("renmeNex"), getString(R.string.socialmedia_title))
        }

        // Null emissions are ignored, so the list keeps its previous contents.
        renmeNexDetailViewModel.liveStats.observe(this) { stats ->
            stats?.let { updateStats(it) }
        }
    }
}
