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
import stats.StateBarChartViewModel
import ui.BaseFragment
import java.util.LinkedHashMap

/**
 * Fragment that shows video stats per state as a horizontal bar chart, fed by
 * StateBarChartViewModel from the "videoStats" argument.
 */
class VideoStateBarChartFragment : BaseFragment() {

    private lateinit var stateBarChartViewModel: StateBarChartViewModel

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
        return inflater.inflate(R.layout.fragment_video_state_bar_chart, container, false)
    }

    override fun V0() {
        super.V0()
        // The cache holds views of the destroyed layout; clearing it makes the next lookup find
        // views in the new one.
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

        stateBarChartViewModel = ViewModelProviders.of(this).get(StateBarChartViewModel::class.java)

        // Stats load only when the arguments carry this key; without it the chart is configured
        // but built from whatever the view model already holds.
        val argKey = "videoStats"
        V()?.let { args ->
            if (args.containsKey(argKey)) {
                // Load the video stats passed in the arguments
                stateBarChartViewModel.loadCampaignStats(args.getString(argKey))
            }
        }

        // Set up the state bar chart
        val graphId = ViewIds.stateBarChart

        (findCachedView(graphId) as HorizontalBarChart?)?.description?.g(false)

        (findCachedView(graphId) as HorizontalBarChart?)?.setMaxVisibleValueCount(stateBarChartViewModel.campaignStats.size)

        (findCachedView(graphId) as HorizontalBarChart?)?.setDoubleTapToZoomEnabled(false)


        (findCachedView(graphId) as HorizontalBarChart?)?.axisLeft?.g(false)

        (findCachedView(graphId) as HorizontalBarChart).axisRight.apply {
            g(true)
            G(true)
            H(true)
            E(0f)
            I(5f)
        }

        (findCachedView(graphId) as HorizontalBarChart).legend.apply {
            K(o2.e_2.d_2.RIGHT)
            M(o2.e_2.g_2.TOP)
            L(o2.e_2.e_3.HORIZONTAL)
            G(false)
            I(o2.e_2.c_2.SQUARE)
            O(8f)
        }

        (findCachedView(graphId) as HorizontalBarChart).xAxis.apply {
            S(o2.i_2.a_2.BOTTOM)
            G(true)
            J(true)
            I(10f)
            // Each bar sits ten units apart on the axis
            N { value, _ ->
                stateBarChartViewModel.stateEntries[value.toInt() / 10].state ?: ""
            }
        }

        (findCachedView(graphId) as HorizontalBarChart?)?.setFitBars(true)
        (findCachedView(graphId) as HorizontalBarChart?)?.f(1500)

        // Runs last so the chart settings above are in place before data arrives.
        populateChart()
    }

    private fun populateChart() {
        stateBarChartViewModel.buildStateChart { entries ->
            val dataSet = p2.b_2(entries, r0(R.string.general_state))
            // Use theme accent color for bars
            dataSet.I0(Color.parseColor(ThemeManager2.colors.accent ?: ""), 1000)

            val data = p2.a_2(arrayListOf(dataSet))
            // Same spacing of 10 as the x-axis labels.
            data.x(10f)
            data.u(false)
            data.B(9f)

            val graphId = ViewIds.stateBarChart
            (findCachedView(graphId) as HorizontalBarChart?)?.data = data
            (findCachedView(graphId) as HorizontalBarChart?)?.data?.t()
            (findCachedView(graphId) as HorizontalBarChart?)?.v()
            (findCachedView(graphId) as HorizontalBarChart?)?.invalidate()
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
