/*
 * Shows video campaign stats as a list grouped under header rows. onCreate reads a JSON list from
 * the "videoStats" argument into videoStats. onViewCreated attaches the adapter and a click
 * handler, then calls sortStats. sortStats labels each stat with its lead's display name or the
 * social media title, sorts by that label ignoring case, and rebuilds current with a header row
 * before each new label. Tapping a non-header row presents a detail fragment through MainActivity,
 * and Up pops back through the same activity.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.StatsListAdapter
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.models.stats.VideoCampaignStat

class VideoCampaignStatsFragment : SMFragment() {

    /**
     * Replaced by the parsed argument in onCreate; it stays empty when the argument is absent, and
     * sortStats then shows no rows.
     */
    var videoStats: ArrayList<VideoCampaignStat> = ArrayList()
    /**
     * Header titles already emitted in this pass, so each title gets one header row.
     */
    var names: ArrayList<String> = ArrayList()
    /**
     * Rows in display order, with headers mixed in among stats; the click listener indexes it by
     * list position, so it must be kept in step with what the list shows.
     */
    var current: ArrayList<VideoCampaignStat> = ArrayList()
    /**
     * Built from current at construction; current is only cleared and refilled, never reassigned,
     * and each refill ends with notifyDataSetChanged.
     */
    val adapter: StatsListAdapter = StatsListAdapter(current)

    //region : Overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null && arguments!!.containsKey("videoStats")) {
            videoStats = Gson().fromJson<ArrayList<VideoCampaignStat>>(
                arguments!!.getString("videoStats"),
                VideoCampaignStatsFragment.VideoStatListTypeToken().type
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_video_campaign_stats,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.campaignstats_title), true, true)

        this.view!!.findViewById<ListView>(ViewIds.lv).adapter = adapter

        this.view!!.findViewById<ListView>(ViewIds.lv).setOnItemClickListener { _, _, position, _ ->
            val s = current[position]
            // Header rows are synthetic entries with no stat behind them, so taps on them are
            // ignored.
            if (!s.isHeader) {
                videoStatPressed(s)
            }
        }

        // Runs after the adapter is attached; sortStats needs the fragment attached because it
        // calls getString.
        sortStats()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                if (activity != null) {
                    (activity as MainActivity).popBack()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //endregion

    //region : Events

    private fun videoStatPressed(videoCampaignStat: VideoCampaignStat) {
        val intentBundle = Bundle()
        intentBundle.putString("videoStat", Gson().toJson(videoCampaignStat))

        if (activity != null) {
            (activity as MainActivity).present(VideoCampaignStatsDetailFragment(), intentBundle)
        }
    }

    //endregion

    //region : Functions

    fun sortStats() {
        // Clear data source.
        current.clear()
        names.clear()

        for (vs in videoStats) {
            // A missing lead, a null display name or an empty one all fall under the shared social
            // media header.
            @Suppress("SENSELESS_COMPARISON")
            if (vs.lead == null || vs.lead!!.displayName == null || vs.lead!!.displayName.isNullOrEmpty()
                || vs.lead!!.displayName == ""
            ) {
                vs.headerTitle = getString(R.string.socialmedia_title)
            } else {
                vs.headerTitle = vs.lead!!.displayName
            }
        }
        // Sort list by header title.
        videoStats.sortWith(HeaderTitleComparator)

        // Add header rows.
        for (vs in videoStats) {
            // Sorting first puts equal titles next to each other; e.g. titles Ann, Social, Ann
            // become header Ann, stat, stat, header Social, stat.
            if (!names.contains(vs.headerTitle)) {
                names.add(vs.headerTitle ?: "")
                // A header row is a VideoCampaignStat built from the title with isHeader true,
                // which the click listener checks.
                current.add(VideoCampaignStat(vs.headerTitle, true))
            }

            current.add(vs)
        }

        // Runs once, after current has been rebuilt, so the list redraws with the new rows.
        adapter.notifyDataSetChanged()
    }

    //endregion

    //region : Comparators

    object HeaderTitleComparator : Comparator<VideoCampaignStat> {
        override fun compare(first: VideoCampaignStat, second: VideoCampaignStat): Int {
            // A null title compares as empty, and ignoreCase is true, so "ann" sorts before "Bob".
            return ((first.headerTitle ?: "").compareTo((second.headerTitle ?: ""), true))
        }
    }

    //endregion

    //region : Classes

    class VideoStatListTypeToken : TypeToken<ArrayList<VideoCampaignStat>>()

    //endregion

}
