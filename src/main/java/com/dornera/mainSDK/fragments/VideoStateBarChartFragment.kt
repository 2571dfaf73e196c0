/*
 * Loads the same JSON stats argument and draws a horizontal bar chart of total views per state.
 * refreshData rebuilds stats from videoStats on each call, with one entry per distinct state code,
 * and places the entry at index i at x = i * 10. The x-axis formatter reverses that mapping to
 * find each bar's state label in stats, so the two must stay in step. As in the pie chart
 * fragment, the chart is reached through this.view!!, so refreshData needs a live view.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.models.stats.VideoCampaignStat
import com.dornera.mainSDK.models.stats.VideoCampaignStatEntry

class VideoStateBarChartFragment : SMFragment() {

    var videoStats = ArrayList<VideoCampaignStat>()
    /**
     * Holds one entry per state code, in order of first appearance; refreshData writes it and the
     * axis formatter reads it.
     */
    var stats = ArrayList<VideoCampaignStatEntry>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { it ->
            if (it.containsKey("videoStats")) {
                val json = it.getString("videoStats")
                val type = object : TypeToken<ArrayList<VideoCampaignStat>>() {}.type
                videoStats = Gson().fromJson(json, type)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_state_bar_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup action bar
        setActionBar(getString(R.string.videostats_viewsbystate), true, true)

        val hbc = this.view!!.findViewById<HorizontalBarChart>(AppResources.ViewIds.hbc)
        hbc.description.isEnabled = false

        // The limit is the number of raw stats, which is at least the number of bars drawn.
        hbc.setMaxVisibleValueCount(videoStats.size)

        hbc.setDoubleTapToZoomEnabled(false)

        val leftAxis = hbc.axisLeft
        leftAxis.isEnabled = false

        val xAxis = hbc.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.b(true)
        xAxis.d(true)
        xAxis.a(10F)
        // Bars are placed every 10 units on the x axis, one per state
        xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
            val index = (value.toInt() / 10)
            stats[index].state ?: ""
        }

        val rightAxis = hbc.axisRight
        rightAxis.isEnabled = true
        rightAxis.b(true)
        rightAxis.a(true);
        rightAxis.b(0F)
        rightAxis.a(5F)

        val l = hbc.legend;
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.a(false)
        l.form = Legend.LegendForm.SQUARE
        l.b(8F)

        hbc.setFitBars(true);
        hbc.a(1500);
        refreshData()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle clicking on actionbar icons
        if (item?.itemId == android.R.id.home) {
            activity?.let {
                (it as MainActivity).popBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun refreshData() {
        // Cleared first so that repeated calls do not add the same views twice.
        stats.clear()
        for (mvs in videoStats) {
            val leadState = mvs.location?.stateCode
            // Stats with no location or no state code are left out of the chart entirely.
            if (leadState != null) {
                var hasFound = false
                if (stats.isNotEmpty()) {
                    // Entries are unique per state, so at most one matches. For example, views 3
                    // in CA, 5 in NY and 2 in CA give CA 5 and NY 5, in that order.
                    for (vs in stats) {
                        if (leadState == vs.state) {
                            vs.count += mvs.viewCount
                            hasFound = true
                        }
                    }
                }
                if (!hasFound) {
                    val entry = VideoCampaignStatEntry()
                    entry.state = leadState
                    entry.count = mvs.viewCount
                    stats.add(entry)
                }
            }
        }
        val values = ArrayList<BarEntry>()
        for ((index, stat) in stats.withIndex()) {
            // A spacing of 10 together with the bar width of 9 set below leaves a gap of 1 axis
            // unit between adjacent bars.
            values.add(BarEntry((index * 10).toFloat(), stat.count.toFloat()));
        }
        val set1 = BarDataSet(values, getString(R.string.general_state))
        set1.setColor(resources.getColor(R.color.main_color));

        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set1)
        val data = BarData(dataSets)

        data.setValueTextSize(10F)
        // Bar width is measured in x-axis units and relates to the spacing of 10 between entries.
        data.barWidth = 9F

        // this.view!! throws if this is called while no view exists.
        val hbc = this.view!!.findViewById<HorizontalBarChart>(AppResources.ViewIds.hbc)
        hbc.data = data
        (hbc.data as BarData).b()
        hbc.h()
        hbc.invalidate()
    }
}
