/*
 * Shows video campaign stats in a list backed by a view model. Once the view exists, it attaches
 * the adapter, starts loading from a "videoStats" argument string and observes the stats, copying
 * each emitted list into the adapter. Tapping a row asks the view model for that stat's JSON, then
 * navigates to the details destination with it. Views are found through an id cache that is
 * emptied when the view is destroyed.
 */
package com.dornera.mainSDK.ui.fragments.VideoCampaignStats

import app.ui.stats.VideoStatAdapter
import app.ui.stats.VideoCampaignStatsViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.lifecycle.ViewModelProviders
import app.ui.navigateToDestination
import app.ui.navigateUp
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat
import app.ids.ViewIds
import ui.BaseFragment

class VideoCampaignStatsFragment : BaseFragment() {
    /**
     * Created with the fragment, so it survives view recreation and is reattached in
     * onViewCreated.
     */
    private val adapter = VideoStatAdapter(ArrayList())
    private lateinit var viewModel: VideoCampaignStatsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_campaign_stats, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, findCachedView would return views from a layout that has been destroyed.
        clearViewCache()
    }

    override fun clearViewCache() {
        cachedViews.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Navigation happens, but the result still comes from super.
            android.R.id.home -> navigateUp(this)
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(VideoCampaignStatsViewModel::class.java)
        // If the view is missing or not a ListView, the list gets no adapter and no click
        // listener.
        val lvStats = findCachedView(ViewIds.listVideoCampaignStats) as? ListView
        lvStats?.adapter = adapter

        lvStats?.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            openStatDetails(position)
        }

        val args = this.arguments
        // Loading starts only when the argument is present.
        if (args?.containsKey("videoStats") == true) {
            viewModel.loadStats(args.getString("videoStats"), getString(R.string.socialmedia_title))
        }

        viewModel.getStats().observe(this) { list ->
            list?.let {
                val statsList = ArrayList<VideoCampaignStat>()
                statsList.addAll(it)
                updateStats(statsList)
            }
        }
    }

    private fun updateStats(stats: ArrayList<VideoCampaignStat>) {
        adapter.updateStats(stats)
    }

    private fun openStatDetails(index: Int) {
        // Navigation waits for the callback that delivers the JSON string for that row.
        viewModel.requestStatJson(index) {
            val args = Bundle()
            args.putString("videoStat", it)
            navigateToDestination(this, R.id.navigation_video_campaign_stats_details, args)
        }
    }

    var cachedViews = mutableMapOf<Int, View>()

    // Looks up a view of the fragment's layout by id, caching it once found
    fun findCachedView(id: Int): View? {
        var view = cachedViews[id]
        if (view == null) {
            view = this.view?.findViewById(id)
            // Only found views are cached, so a missing id is searched for again on each call.
            if (view != null) {
              cachedViews[id] = view
            }
        }

        return view
    }
}
