/*
 * Plots total video views per date as a line chart with a tap marker. onViewCreated gets the
 * VideoStatsViewModel and parses the "videoStats" argument into it. It then sets up the chart with
 * zoom and scaling off, a marker view, rotated date labels and a left axis from zero, and calls
 * populateChart. In its callback, populateChart raises the left-axis maximum to the total views
 * and attaches a filled line data set in the theme accent color. Views are reached through
 * findCachedView, whose cache is cleared in onDestroyView.
 */
package com.dornera.mainSDK.ui.fragments.VideoTotalViewsLineChart

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import app.core.ThemeManager2
import app.ids.ViewIds
import app.ui.ChartValueFormatter
import app.ui.navigateUp
import com.github.mikephil.charting.charts.LineChart
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.ui.components.GraphMarkerView
import com.github.mikephil.charting.data.LineDataSet
import ui.BaseFragment
import ui.stats.VideoStatsViewModel
import com.github.mikephil.charting.utils.Utils
import java.util.LinkedHashMap

/**
 * Fragment that plots total video views over dates as a line chart, fed by
 * VideoStatsViewModel from the "videoStats" argument.
 */
class VideoTotalViewsLineChartFragment : BaseFragment() {

    /**
     * Set in onViewCreated; the x-axis formatter reads its dates list at draw time, after parsing
     * has filled it.
     */
    private lateinit var totalViewsLineChartViewModel: VideoStatsViewModel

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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_total_views_line_chart, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears cached views of the destroyed hierarchy so a recreated view is looked up afresh.
        clearViewCache()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item navigates up, yet the base class still decides the return value.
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

        // Scoped to this fragment, so the instance survives configuration changes while the
        // fragment lives.
        totalViewsLineChartViewModel = ViewModelProviders.of(this).get(VideoStatsViewModel::class.java)

        val argKey = "videoStats"
        // Parsing must come before populateChart, which builds entries and dates from the parsed
        // stats.
        arguments?.let { args ->
            if (args.containsKey(argKey)) {
                // Load the video stats passed in the arguments
                totalViewsLineChartViewModel.parseStats(args.getString(argKey))
            }
        }

        // Set up view for total views line chart
        val graphId = ViewIds.totalViewsLineChart

        (findCachedView(graphId) as LineChart?)?.description?.setEnabled(false)
        (findCachedView(graphId) as LineChart?)?.axisRight?.setEnabled(false)
        (findCachedView(graphId) as LineChart?)?.setPinchZoom(false)
        (findCachedView(graphId) as LineChart?)?.setScaleEnabled(false)


        (findCachedView(graphId) as LineChart?)?.legend?.setForm(com.github.mikephil.charting.components.Legend.LegendForm.LINE)

        (findCachedView(graphId) as LineChart?)?.setExtraRightOffset(32f)
        (findCachedView(graphId) as LineChart?)?.animateX(1500)



        // Enable marker view
        val mv = GraphMarkerView(context, R.layout.graph_marker_view)
        // Gives the marker the chart it is drawn over, so it can place itself relative to that
        // chart.
        mv.setChartView(findCachedView(graphId) as LineChart?)
        (findCachedView(graphId) as LineChart?)?.setMarker(mv)

        (findCachedView(graphId) as LineChart).xAxis.apply {
            setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM)
            setTextSize(12f)
            // Date labels are tilted by -45 degrees to leave them room under the axis.
            setLabelRotationAngle(-45f)
            setAxisMinimum(0f)
            setGranularityEnabled(true)
            // Values outside [0, dates.size) get an empty label. With three dates, 2 shows
            // dates[2] and 3 or -1 shows nothing; fractions are truncated, so 1.6 shows dates[1].
            setValueFormatter { value, _ ->
                if (totalViewsLineChartViewModel.dates.isNotEmpty() && value < totalViewsLineChartViewModel.dates.size && value >= 0) {
                    totalViewsLineChartViewModel.dates[value.toInt()]
                } else {
                    ""
                }
            }
        }



        // Configure the left Y axis
        (findCachedView(graphId) as LineChart).axisLeft.apply {
            // A starting maximum of 50; populateChart replaces it with the total views once data
            // is built.
            setAxisMaximum(50f)
            setAxisMinimum(0f)
            setTextSize(12f)
        }

        populateChart()
    }

    private fun populateChart() {
        // The callback delivers the total view count, the campaign count and the entries. With 120
        // total views the left axis then spans 0 to 120, and the legend joins the campaign count
        // with the localized total-views text.
        totalViewsLineChartViewModel.buildChartData { totalViews, numOfCampaigns, entries ->
            val graphId = ViewIds.totalViewsLineChart
            (findCachedView(graphId) as LineChart?)?.axisLeft?.setAxisMaximum(totalViews.toFloat())

            val lineDataSet = LineDataSet(entries, "$numOfCampaigns ${getString(R.string.videostats_totalviews)}").apply {
                setDrawIcons(false)
                setColor(Color.BLACK)
                setCircleColor(Color.BLACK)
                setLineWidth(1f)
                setCircleRadius(3f)
                setDrawCircleHole(false)
                setFillAlpha(1)
                setValueTextSize(13f)
                // Filling must be on for the fill drawable or fill color chosen below to appear.
                setDrawFilled(true)
                setFormLineWidth(1f)
                setFormSize(15f)


                // At API level 18 or above the area under the line is filled from a drawable;
                // below that a single color is used.
                if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Android version is 4.3 or higher (API level 18): fill with a gradient
                    val gradientDrawable = GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP,
                        arrayOf(
                            Color.parseColor(
                                ThemeManager2.colors.accent ?: ""
                            ),
                            Color.parseColor(
                                ThemeManager2.colors.accent ?: ""
                            )
                        ).toIntArray()
                    )
                    // Both gradient stops are the accent color, so the fill looks uniform from
                    // bottom to top.
                    setFillDrawable(gradientDrawable)
                } else {
                    // Android version is lower than 4.3 (API level 18): fill with a plain color
                    setFillColor(
                        Color.parseColor(
                            ThemeManager2.colors.accent ?: ""
                        )
                    )
                }
            }



            // Point values are hidden, so ChartValueFormatter only takes effect if value drawing
            // is turned on.
            val lineData = com.github.mikephil.charting.data.LineData(lineDataSet).apply {
                setValueFormatter(ChartValueFormatter())
                setDrawValues(false)
            }

            (findCachedView(graphId) as LineChart?)?.data = lineData
            (findCachedView(graphId) as LineChart?)?.notifyDataSetChanged()
            (findCachedView(graphId) as LineChart?)?.invalidate()
        }
    }

    /**
     * Returns the cached view for the id, or else finds it in the current fragment view and stores
     * it. A miss returns null without caching, so a view that appears later is still found on the
     * next call.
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
