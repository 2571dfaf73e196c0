/*
 * Shows a fragment's video statistics as a styled pie chart. onViewCreated gets the
 * fragment-scoped VideoStatsViewModel and hands it the "videoStats" JSON argument with the
 * localized "other" label. It then styles the chart and legend, and last registers an observer on
 * statsLiveDataProp. Each non-null stats list goes through updateChart, which asks the ViewModel
 * for chart entries and builds, sets, redraws and animates the chart data in the callback.
 */
package com.dornera.mainSDK.ui.fragments.VideoWatchedPieChart

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.ids.ViewIds
import app.stats2.VideoStatsViewModel
import app.ui.navigateUp
import androidx.lifecycle.ViewModelProviders
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.stats.VideoCampaignStat
import ui.BaseFragment

class VideoWatchedPieChartFragment : BaseFragment() {
    /**
     * Assigned in onViewCreated. updateChart only runs from the observer registered after that
     * assignment, so it always sees a set value.
     */
    private lateinit var watchedPieChartViewModel: VideoStatsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun onStatsChanged(stats: List<VideoCampaignStat>?) {
        // A null list leaves the chart showing whatever it drew last.
        if (stats == null) {
            return
        }
        updateChart(stats)
    }

    private fun updateChart(stats: List<VideoCampaignStat>) {
        // Slice labels are only ever switched off here. For example, 11 stats hides them, while 10
        // keeps the labels set in onViewCreated.
        if (stats.size > 10) {
            view?.findViewById<PieChart>(ViewIds.pieChart)?.setDrawEntryLabels(false)
        }

        // This is the same localized label that onViewCreated passes to setStatsJson.
        val filter = getString(R.string.general_other)
        // The entries arrive through a callback. Each lookup uses view?, so if the view is gone by
        // then, the chart steps do nothing.
        watchedPieChartViewModel.getChartEntries(filter) { entries ->

            val dataSet = PieDataSet(entries, "")

            dataSet.setDrawIcons(false)
            dataSet.sliceSpace = 3f
            dataSet.iconsOffset = MPPointF(0f, 40f)
            dataSet.selectionShift = 5f
            // The five templates and holo blue are joined in this order, and slices take their
            // colors from this list.
            val colors = ArrayList<Int>()
            for (color in ColorTemplate.VORDIPLOM_COLORS) colors.add(color)
            for (color in ColorTemplate.JOYFUL_COLORS) colors.add(color)
            for (color in ColorTemplate.COLORFUL_COLORS) colors.add(color)
            for (color in ColorTemplate.LIBERTY_COLORS) colors.add(color)
            for (color in ColorTemplate.PASTEL_COLORS) colors.add(color)
            colors.add(ColorTemplate.getHoloBlue())
            dataSet.colors = colors

            val data = PieData(dataSet)
            // This works together with setUsePercentValues(true) from onViewCreated, so each slice
            // value is shown as its share of the total.
            data.setValueFormatter(PercentFormatter())
            data.setValueTextSize(11f)
            data.setValueTextColor(Color.BLACK)
            view?.findViewById<PieChart>(ViewIds.pieChart)?.data = data

            // Clears any slice selected under the previous data so no highlight points at a
            // replaced entry.
            view?.findViewById<PieChart>(ViewIds.pieChart)?.highlightValues(null)
            view?.findViewById<PieChart>(ViewIds.pieChart)?.invalidate()

            view?.findViewById<PieChart>(ViewIds.pieChart)?.animateY(
                1400,
                Easing.EasingOption.EaseInOutQuart
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout must hold a PieChart with ViewIds.pieChart, because onViewCreated looks it up
        // through requireView.
        return inflater.inflate(R.layout.fragment_video_watched_pie_chart, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button navigates up, but super is still called and its result returned.
        if (item.itemId == android.R.id.home) {
            navigateUp(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ViewModel is scoped to this fragment. setStatsJson runs again each time the view is
        // created.
        watchedPieChartViewModel = ViewModelProviders.of(this).get(VideoStatsViewModel::class.java)

        val bundle = arguments
        // Without a "videoStats" argument, no JSON is set, and the chart only changes if the
        // LiveData already holds or later gets a value.
        if (bundle != null && bundle.containsKey("videoStats")) {
            val jsonString = bundle.getString("videoStats")
            watchedPieChartViewModel.setStatsJson(jsonString, getString(R.string.general_other))
        }

        // Piechart
        requireView().findViewById<PieChart>(ViewIds.pieChart)?.setUsePercentValues(true)
        requireView().findViewById<PieChart>(ViewIds.pieChart)?.description?.isEnabled = false

        requireView().findViewById<PieChart>(ViewIds.pieChart)?.dragDecelerationFrictionCoef = .95f

        requireView().findViewById<PieChart>(ViewIds.pieChart)?.isDrawHoleEnabled = true
        requireView().findViewById<PieChart>(ViewIds.pieChart)?.setHoleColor(Color.WHITE)

        requireView().findViewById<PieChart>(ViewIds.pieChart)?.setTransparentCircleColor(Color.WHITE)
        requireView().findViewById<PieChart>(ViewIds.pieChart)?.setTransparentCircleAlpha(110)

        // Both radii are percentages of the pie radius, so a 3-point ring of translucent white
        // (alpha 110) surrounds the 58 percent hole.
        requireView().findViewById<PieChart>(ViewIds.pieChart)?.holeRadius = 58f
        requireView().findViewById<PieChart>(ViewIds.pieChart)?.transparentCircleRadius = 61f
        requireView().findViewById<PieChart>(ViewIds.pieChart)?.setDrawCenterText(false)

        requireView().findViewById<PieChart>(ViewIds.pieChart)?.rotationAngle = 0f
        requireView().findViewById<PieChart>(ViewIds.pieChart)?.isRotationEnabled = true
        requireView().findViewById<PieChart>(ViewIds.pieChart)?.isHighlightPerTapEnabled = true

        requireView().findViewById<PieChart>(ViewIds.pieChart)?.setEntryLabelColor(Color.BLACK)
        requireView().findViewById<PieChart>(ViewIds.pieChart)?.setEntryLabelTextSize(12f)

        // Piechart legend
        val l = requireView().findViewById<PieChart>(ViewIds.pieChart).legend
        l.isWordWrapEnabled = true
        l.formSize = 7f
        l.xEntrySpace = 0f
        l.xOffset = 0f
        l.textSize = 12f

        // The observer is registered last so the chart is fully styled before the first update can
        // run. It is tied to the view's lifecycle, not the fragment's.
        watchedPieChartViewModel.statsLiveDataProp.observe(viewLifecycleOwner) {
            onStatsChanged(it)
        }
    }
}
