/*
 * Shows per-state video statistics as a horizontal bar chart. onViewCreated gets the
 * VideoStatsViewModel and passes it the "videoStats" string argument if there is one. It then sets
 * up the chart's axes, legend and interaction, and calls populateChart, which takes bar entries
 * from a view model callback and attaches them as bar data. Every chart access goes through
 * findCachedView, which keeps findViewById results in cachedViews; onDestroyView empties that map.
 * X-axis labels read state names from the view model at draw time, using the axis value divided by
 * ten as the entry index.
 */
package com.dornera.mainSDK.ui.fragments.VideoStateBarChart

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import app.core.ThemeManager2
import app.ids.ViewIds
import app.ui.navigateUp
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.jeunesseglobal.JMobile.R
import stats.VideoStatsViewModel
import ui.BaseFragment
import java.util.LinkedHashMap

/**
 * Fragment that shows video stats per state as a horizontal bar chart, fed by
 * VideoStatsViewModel from the "videoStats" argument.
 */
class VideoStateBarChartFragment : BaseFragment() {

    /**
     * Set in onViewCreated; the axis label formatter and populateChart both read it, so neither
     * may run before that assignment.
     */
    private lateinit var stateBarChartViewModel: VideoStatsViewModel

    // Views looked up by id, kept until the view is destroyed
    val cachedViews: MutableMap<Int, View> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_state_bar_chart, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views from the destroyed hierarchy so findCachedView cannot hand them out after
        // the view is recreated.
        clearViewCache()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item navigates up, but the return value still comes from the base class, so
        // this branch does not by itself mark the item as handled.
        if (item.itemId == android.R.id.home) {
            navigateUp()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun clearViewCache() {
        cachedViews.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same instance is returned across configuration changes
        // while the fragment lives.
        stateBarChartViewModel = ViewModelProviders.of(this).get(VideoStatsViewModel::class.java)

        val argKey = "videoStats"
        // Loading comes before the chart setup, because setMaxVisibleValueCount reads the campaign
        // stats size and populateChart builds from the loaded stats; without the argument nothing
        // is loaded here.
        arguments?.let { args ->
            if (args.containsKey(argKey)) {
                // Load the video stats passed in the arguments
                stateBarChartViewModel.loadCampaignStats(args.getString(argKey))
            }
        }

        // Set up the state bar chart
        val graphId = ViewIds.stateBarChart

        (findCachedView(graphId) as HorizontalBarChart?)?.description?.setEnabled(false)

        (findCachedView(graphId) as HorizontalBarChart?)?.setMaxVisibleValueCount(stateBarChartViewModel.getCampaignStats().size)

        (findCachedView(graphId) as HorizontalBarChart?)?.setDoubleTapToZoomEnabled(false)


        (findCachedView(graphId) as HorizontalBarChart?)?.axisLeft?.setEnabled(false)

        (findCachedView(graphId) as HorizontalBarChart).axisRight.apply {
            setEnabled(true)
            setDrawGridLines(true)
            setDrawLabels(true)
            // The value axis starts at zero with ticks at least five apart.
            setAxisMinimum(0f)
            setGranularity(5f)
        }

        (findCachedView(graphId) as HorizontalBarChart).legend.apply {
            setHorizontalAlignment(com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment.RIGHT)
            setVerticalAlignment(com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.TOP)
            setOrientation(com.github.mikephil.charting.components.Legend.LegendOrientation.HORIZONTAL)
            setDrawInside(false)
            setForm(com.github.mikephil.charting.components.Legend.LegendForm.SQUARE)
            setFormSize(8f)
        }

        (findCachedView(graphId) as HorizontalBarChart).xAxis.apply {
            setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM)
            setDrawGridLines(true)
            setGranularityEnabled(true)
            // Labels fall on multiples of ten; the formatter below turns value 20 into index 2,
            // and 25 also gives index 2 through integer division.
            setGranularity(10f)
            // Each bar sits ten units apart on the axis
            setValueFormatter { value, _ ->
                stateBarChartViewModel.getStateEntries()[value.toInt() / 10].state ?: ""
            }
        }

        (findCachedView(graphId) as HorizontalBarChart?)?.setFitBars(true)
        (findCachedView(graphId) as HorizontalBarChart?)?.animateX(1500)

        // Runs last, so data is attached only after every axis and legend setting is in place.
        populateChart()
    }

    private fun populateChart() {
        // All chart updates happen inside this callback, so nothing is drawn until the view model
        // invokes it with the entries.
        stateBarChartViewModel.buildStateChart { entries ->
            val dataSet = com.github.mikephil.charting.data.BarDataSet(entries, getString(R.string.general_state))
            // Use theme accent color for bars
            dataSet.setColor(Color.parseColor(ThemeManager2.colors.accent ?: ""), 1000)

            val data = com.github.mikephil.charting.data.BarData(arrayListOf(dataSet))
            data.setValueTextSize(10f)
            // Values are not drawn on bars, so the text size set just above has no visible effect.
            data.setDrawValues(false)
            // With bars ten units apart, a width of nine leaves a one-unit gap between neighbours.
            data.setBarWidth(9f)

            // The data is assigned, the data and chart are notified, and then the chart is
            // invalidated, so it recomputes its ranges before redrawing.
            val graphId = ViewIds.stateBarChart
            (findCachedView(graphId) as HorizontalBarChart?)?.data = data
            (findCachedView(graphId) as HorizontalBarChart?)?.data?.notifyDataChanged()
            (findCachedView(graphId) as HorizontalBarChart?)?.notifyDataSetChanged()
            (findCachedView(graphId) as HorizontalBarChart?)?.invalidate()
        }
    }

    /**
     * Returns the cached view for the id, or else looks it up in the fragment's current view and
     * caches it. Only found views are stored, so a miss (no view yet, or no such id) returns null
     * and is retried on the next call.
     */
    fun findCachedView(id: Int): View? {
        var view = cachedViews[id]
        if (view == null) {
            view = this.view?.findViewById(id) ?: return null
            cachedViews[id] = view
        }
        return view
    }
}
