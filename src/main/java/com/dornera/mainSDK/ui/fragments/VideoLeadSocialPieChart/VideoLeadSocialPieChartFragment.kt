/*
 * Shows the stats passed in the "videoStats" argument as a ring chart of percentages.
 * onViewCreated gets a fragment-scoped VideoStatsViewModel and calls loadStats with that string
 * and the two localised view labels. It then styles the chart and legend, and last calls
 * bindPieData. bindPieData passes a callback to computeLeadCounts, and that callback styles the
 * entries it receives, sets them on the chart and animates it.
 */
package com.dornera.mainSDK.ui.fragments.VideoLeadSocialPieChart

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import ui.BaseFragment
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.jeunesseglobal.JMobile.R
import app.ui.navigateUp
import kotlinx.android.synthetic.main.fragment_video_lead_social_pie_chart.*
import app.stats.VideoStatsViewModel

class VideoLeadSocialPieChartFragment : BaseFragment() {
    private lateinit var leadSocialPieChartViewModel: VideoStatsViewModel

    override fun onCreate(b: Bundle?) { super.onCreate(b) }

    override fun onCreateView(
        inflater: LayoutInflater, c: ViewGroup?, b: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_video_lead_social_pie_chart, c, false)

    override fun onDestroyView() { super.onDestroyView() }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) navigateUp(this)
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, b: Bundle?) {
        super.onViewCreated(view, b)
        leadSocialPieChartViewModel = ViewModelProviders.of(this).get(VideoStatsViewModel::class.java)
        // Nothing is loaded when the arguments are null or lack the key.
        arguments?.let { if (it.containsKey("videoStats")) leadSocialPieChartViewModel.loadStats(it.getString("videoStats"), getString(R.string.videostats_leadviews), getString(R.string.videostats_socialmediaviews) ) }

        pieChart?.apply {
            // Percent mode turns each slice's value into its share of the total, so counts of 30
            // and 10 show as 75% and 25% through the PercentFormatter below.
            setUsePercentValues(true)
            description?.isEnabled = false
            dragDecelerationFrictionCoef = 0.95f
            isDrawHoleEnabled = true
            setHoleColor(Color.WHITE)
            setTransparentCircleColor(Color.WHITE)
            setTransparentCircleAlpha(110)
            // The hole covers 58% of the radius and the translucent ring, at alpha 110 of 255,
            // reaches 61%. This leaves a thin band between them.
            holeRadius = 58f
            transparentCircleRadius = 61f
            setDrawCenterText(false)
            rotationAngle = 0f
            isRotationEnabled = true
            isHighlightPerTapEnabled = true
        }
        with(pieChart.legend) {
            isWordWrapEnabled = true
            horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
            verticalAlignment   = Legend.LegendVerticalAlignment.TOP
            orientation         = Legend.LegendOrientation.VERTICAL
            xEntrySpace         = 7f
            yEntrySpace         = 0f
            yOffset             = 0f
            textSize            = 12f
        }
        pieChart?.setEntryLabelColor(Color.BLACK)
        pieChart?.setEntryLabelTextSize(14f)

        bindPieData()
    }

    private fun bindPieData() {
        leadSocialPieChartViewModel.computeLeadCounts { entries  ->

            val dataSet = PieDataSet(entries, "").apply {
                setDrawIcons(false)
                // Slices are separated by 3 dp gaps, and a highlighted slice is pushed out by 5
                // dp.
                sliceSpace        = 3f
                iconsOffset       = MPPointF(0f, 40f)
                selectionShift    = 5f
            }

            // Slice colours from the library's colour templates
            val colors = ArrayList<Int>().apply {
                ColorTemplate.VORDIPLOM_COLORS.forEach { add(it) }
                ColorTemplate.JOYFUL_COLORS.forEach { add(it) }
                ColorTemplate.COLORFUL_COLORS.forEach { add(it) }
                ColorTemplate.LIBERTY_COLORS.forEach { add(it) }
                ColorTemplate.PASTEL_COLORS.forEach { add(it) }
                add(ColorTemplate.getHoloBlue())
            }
            // When there are more slices than colours, the library picks colours by index modulo
            // the list size and starts the list again.
            dataSet.colors = colors

            // PieData, text style, assign to chart, refresh, animate
            val pieData = PieData(dataSet).apply {
                setValueFormatter(PercentFormatter())
                setValueTextSize(14f)
                setValueTextColor(Color.BLACK)
            }

            pieChart?.data = pieData
            // Clearing highlights first means a slice selected on earlier data does not stay
            // pushed out on the new data.
            pieChart?.highlightValues(null)
            pieChart?.invalidate()
            // invalidate redraws at once, and the animation then sweeps the slices in over 1400
            // ms.
            pieChart?.animateY(1400, Easing.EasingOption.EaseInOutQuart)
        }
    }
}
