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
import p2.m
import ui.BaseFragment
import ui.stats.TotalViewsLineChartViewModel
import w2.i_2
import java.util.LinkedHashMap

/**
 * Fragment that plots total video views over dates as a line chart, fed by
 * TotalViewsLineChartViewModel from the "videoStats" argument.
 */
class VideoTotalViewsLineChartFragment : BaseFragment() {

    private lateinit var totalViewsLineChartViewModel: TotalViewsLineChartViewModel

    // Views looked up by id, kept until the view is destroyed
    val cachedViews: MutableMap<Int, View> = LinkedHashMap()

    override fun O0(savedInstanceState: Bundle?) {
        super.O0(savedInstanceState)
    }

    override fun S0(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_total_views_line_chart, container, false)
    }

    override fun V0() {
        super.V0()
        // Drops views of the destroyed layout so later lookups search the new one.
        clearFindViewByIdCache()
    }

    override fun c1(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateUp()
        }
        return super.c1(item)
    }

    override fun clearFindViewByIdCache() {
        cachedViews.clear()
    }

    override fun n1(view: View, savedInstanceState: Bundle?) {
        super.n1(view, savedInstanceState)

        totalViewsLineChartViewModel = ViewModelProviders.of(this).get(TotalViewsLineChartViewModel::class.java)

        val argKey = "videoStats"
        V()?.let { args ->
            if (args.containsKey(argKey)) {
                // Load the video stats passed in the arguments
                totalViewsLineChartViewModel.parseStats(args.getString(argKey))
            }
        }

        // Set up view for total views line chart
        val graphId = ViewIds.totalViewsLineChart

        (findCachedView(graphId) as LineChart?)?.description?.g(false)
        (findCachedView(graphId) as LineChart?)?.axisRight?.g(false)
        (findCachedView(graphId) as LineChart?)?.setPinchZoom(false)
        (findCachedView(graphId) as LineChart?)?.setScaleEnabled(false)


        (findCachedView(graphId) as LineChart?)?.legend?.I(o2.e_2.c_2.LINE)

        (findCachedView(graphId) as LineChart?)?.setExtraRightOffset(32f)
        (findCachedView(graphId) as LineChart?)?.f(1500)



        // Enable marker view
        val mv = GraphMarkerView(Q(), R.layout.graph_marker_view)
        // The marker needs the chart to place itself; if the chart view is missing it receives
        // null.
        mv.setChartView(findCachedView(graphId) as LineChart?)
        (findCachedView(graphId) as LineChart?)?.setMarker(mv)

        (findCachedView(graphId) as LineChart).xAxis.apply {
            S(o2.i_2.a_2.BOTTOM)
            h(12f)
            R(-45f)
            E(0f)
            J(true)
            N { value, _ ->
                if (totalViewsLineChartViewModel.getDatesAxis().isNotEmpty() && value < totalViewsLineChartViewModel.getDatesAxis().size && value >= 0) {
                    totalViewsLineChartViewModel.getDatesAxis()[value.toInt()]
                } else {
                    ""
                }
            }
        }



        // Configure the left Y axis
        (findCachedView(graphId) as LineChart).axisLeft.apply {
            // Starting range of 0 to 50 until populateChart sets the top from the data.
            D(50f)
            E(0f)
            h(12f)
        }

        populateChart()
    }

    private fun populateChart() {
        totalViewsLineChartViewModel.buildChartData { totalViews, numOfCampaigns, entries ->
            val graphId = ViewIds.totalViewsLineChart
            (findCachedView(graphId) as LineChart?)?.axisLeft?.D(totalViews.toFloat())

            // The legend label starts with the campaign count, such as "4 " followed by the total
            // views string.
            val lineDataSet = m(entries, "$numOfCampaigns ${r0(R.string.videostats_totalviews)}").apply {
                K0(false)
                H0(Color.BLACK)
                a1(Color.BLACK)
                Y0(1f)
                b1(3f)
                c1(false)
                V0(1)
                a0(13f)
                U0(true)
                L0(1f)
                M0(15f)


                // Gradient fills need API 18 or higher; older devices get a single plain colour.
                if (i_2.u() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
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
                    X0(gradientDrawable)
                } else {
                    // Android version is lower than 4.3 (API level 18): fill with a plain color
                    W0(
                        Color.parseColor(
                            ThemeManager2.colors.accent ?: ""
                        )
                    )
                }
            }



            val lineData = p2.l_2(lineDataSet).apply {
                v(ChartValueFormatter())
                u(false)
            }

            (findCachedView(graphId) as LineChart?)?.data = lineData
            (findCachedView(graphId) as LineChart?)?.v()
            (findCachedView(graphId) as LineChart?)?.invalidate()
        }
    }

    /**
     * Looks a view up once and caches it; returns null with nothing cached when there is no root
     * view yet.
     */
    fun findCachedView(id: Int): View? {
        var view = cachedViews[id]
        if (view == null) {
            view = u0()?.findViewById(id) ?: return null
            cachedViews[id] = view
        }
        return view
    }
}
