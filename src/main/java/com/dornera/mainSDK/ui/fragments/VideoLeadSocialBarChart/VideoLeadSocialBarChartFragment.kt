/*
 * Shows a grouped bar chart that compares two view counts for each video, side by side.
 * onViewCreated gets a fragment-scoped VideoStatsViewModel and feeds it the "videoStats" argument
 * string when present. It then styles the chart, axes and legend, and last calls bindBarData.
 * bindBarData hands a callback to the view model's buildChartData, and that callback sizes the
 * axes, builds the lead and social data sets, groups them and animates the chart. The x-axis label
 * formatter reads statNames from the same view model, so the labels and the bars come from one
 * shared state.
 */
package com.dornera.mainSDK.ui.fragments.VideoLeadSocialBarChart

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import ui.BaseFragment
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis.AxisDependency
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import app.core.ThemeManager2
import app.ui.ChartValueFormatter
import app.ui.navigateUp
import kotlinx.android.synthetic.main.fragment_video_lead_social_bar_chart.*
import app.videostats2.VideoStatsViewModel

class VideoLeadSocialBarChartFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated. The label formatter and bindBarData both read it, so neither may
     * run before that assignment.
     */
    private lateinit var leadSocialBarChartViewModel: VideoStatsViewModel

    override fun onCreate(b: Bundle?) { super.onCreate(b) }
    override fun onCreateView(inflater: LayoutInflater, c: ViewGroup?, b: Bundle?): View? =
        inflater.inflate(R.layout.fragment_video_lead_social_bar_chart, c, false)

    override fun onDestroyView() { super.onDestroyView() }

    /**
     * The Up button triggers navigateUp, yet the call still falls through, and the base class
     * result is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) navigateUp(this)
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, b: Bundle?) {
        super.onViewCreated(view, b)
        leadSocialBarChartViewModel = ViewModelProviders.of(this).get(VideoStatsViewModel::class.java)
        // No load call is made when the arguments are null or lack the key.
        arguments?.let { if (it.containsKey("videoStats")) leadSocialBarChartViewModel.loadStatsJson(it.getString("videoStats")) }

        barChart?.setDrawBarShadow(false)
        barChart?.setDrawValueAboveBar(true)
        barChart?.description?.isEnabled = false
        barChart?.setPinchZoom(true)
        barChart?.setTouchEnabled(false)

        with(barChart.xAxis) {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(true)
            granularity = 1f
            isGranularityEnabled = true
            // Granularity 1 with centred labels puts one label in the middle of each one-unit-wide
            // group that groupBars lays out below.
            setCenterAxisLabels(true)
            position = XAxis.XAxisPosition.BOTTOM
            labelRotationAngle = -75f
            // Labels longer than nine characters are cut to their first eight
            valueFormatter = IAxisValueFormatter { value, _ ->
                val i = value.toInt()
                val names = leadSocialBarChartViewModel.statNames
                // The axis value is truncated to an index, so a centred label at 2.5 reads
                // names[2]. Negative values and indices past the list get an empty label.
                if (value >= 0 && i < names.size) {
                    val name = names[i]; if (name.length > 9) name.substring(0, 8) else name
                } else ""
            }
        }
        with(barChart.axisLeft) {
            // The left axis starts at zero and steps by five. Its top is set later from the
            // supplied maximum.
            axisMinimum = 0f; granularity = 5f
        }
        // Both data sets depend on the left axis, so the right axis is hidden.
        barChart.axisRight.isEnabled = false

        with(barChart.legend) {
            horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
            verticalAlignment   = Legend.LegendVerticalAlignment.TOP
            orientation         = Legend.LegendOrientation.VERTICAL
            setDrawInside(true)
            form                = Legend.LegendForm.SQUARE
            formSize            = 9f
            textSize            = 11f
            xEntrySpace         = 4f
        }

        bindBarData()
    }

    private fun bindBarData() {
        leadSocialBarChartViewModel.buildChartData { anonValues, anonEntries, leadEntries, max ->
            barChart?.xAxis?.apply {
                axisMinimum = 0f
                // One slot per video name plus one spare keeps the last group inside the axis;
                // four names give a range of 0 to 5.
                axisMaximum = anonEntries.size + 1f
            }

            // The left axis ends exactly at the supplied maximum, so a bar equal to it reaches the
            // top of the chart.
            barChart?.axisLeft?.axisMaximum = max.toFloat()

            val social = BarDataSet(anonEntries, getString(R.string.videostats_socialmediaviews)).apply {
                this.setColor(
                    ContextCompat.getColor(activity as MainNavActivity, R.color.menu_text),
                    1000
                )
                axisDependency = AxisDependency.LEFT
                valueTextSize  = 13f
            }

            val lead = BarDataSet(leadEntries, getString(R.string.videostats_leadviews)).apply {
                this.setColor(Color.parseColor(ThemeManager2.colors
                        .accent ?: ""), 1000)
                axisDependency = AxisDependency.LEFT
                valueTextSize  = 13f
            }

            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(lead)
            dataSets.add(social)

            // Lead is passed first, so within each group the lead bar sits to the left of the
            // social bar, and the legend lists lead first.
            val barData = BarData(lead, social).apply {
                setValueFormatter(ChartValueFormatter())
                isHighlightEnabled = false
                // With bar width 0.45, bar space 0.02 and group space 0.06, each group spans 0.06
                // + 2 × (0.45 + 0.02) = 1.0 x units, which matches the axis granularity.
                barWidth = 0.45f
                // Groups start at x 0, so group i covers i to i+1. This call must come after
                // barWidth is set, because grouping uses the current width.
                groupBars(0f, 0.06f, 0.02f)
            }

            barChart?.data = barData
            // The bars rise over 2000 ms with an easing that overshoots before settling.
            barChart?.animateY(2000, Easing.EasingOption.EaseOutBack)
        }
    }
}
