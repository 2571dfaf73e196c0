/*
 * Shows video viewing statistics for the chosen date range as five charts: a total-views line
 * chart, a grouped lead-versus-social bar chart, two pie charts and a horizontal per-state bar
 * chart. Once the view exists, the fragment observes the view model's stats LiveData, and each
 * emission runs refreshCharts. For each chart, refreshCharts first applies the styling and then
 * asks the view model to compute that chart's entries, which it hands back in a callback. Axis
 * labels come from formatter lambdas that read lists held by the view model, so those lists must
 * match the entries on screen. Tapping a chart that has data, or picking the details menu item,
 * turns the stats into JSON and navigates to a detail destination. The date filter opens as a
 * separate activity, and a successful return triggers a reload request.
 */
package com.dornera.mainSDK.ui.fragments.VideoStats

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.stats.VideoCampaignStatEntry
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import com.dornera.mainSDK.ui.activities.StatsFilter.StatsFilterActivity
import com.dornera.mainSDK.ui.components.GraphMarkerView
import app.core.DateRange
import app.core.StatReporter
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.format.DateUtils
import app.ids.ViewIds
import ui.BaseFragment
import app.ui.ChartValueFormatter
import app.ui.navigateToDestination
import app.ui.navigateUp
import video.stats.VideoStatsViewModel
import java.util.ArrayList

/**
 * Chart views are looked up through ViewIds on every access and never cached, so each method that
 * touches a chart needs the fragment's view to exist; requireView throws when it does not.
 */
class VideoStatsFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated. Every chart, formatter and menu method reads it, so none of them
     * may run before that assignment.
     */
    private lateinit var viewModel: VideoStatsViewModel


    /**
     * Starts the filter activity with request code 10. onActivityResult reacts only to that same
     * code, so the two numbers must change together.
     */
    private fun openStatsFilter() {
        val intent = Intent(activity, StatsFilterActivity::class.java)
        startActivityForResult(intent, 10)
    }

    /**
     * Runs when the details menu item is picked. All six open* methods share this shape: the view
     * model passes the stats as JSON to a callback, the JSON goes into a Bundle under the key
     * videoStats, and the Bundle is handed to navigateToDestination with a different target id.
     */
    private fun openCampaignStats() {
        viewModel.getStatsJson { json ->
            val bundle = Bundle().apply {
                putString("videoStats", json)
            }
            navigateToDestination(this, R.id.navigation_video_campaign_stats, bundle)
        }
    }

    /**
     * Set as the click action of the lead/social bar container only when that chart has at least
     * one bar entry.
     */
    private fun openLeadSocialBarChart() {
        viewModel.getStatsJson { json ->
            val bundle = Bundle().apply {
                putString("videoStats", json)
            }
            navigateToDestination(this, R.id.navigation_video_lead_social_bar_chart, bundle)
        }
    }

    /**
     * Runs for each stats emission. invalidateOptionsMenu makes the system call
     * onPrepareOptionsMenu again, which enables or disables the details item from hasStats. Each
     * setup call styles one chart and then fills it. The charts share nothing but the view model,
     * so this order only decides which chart is drawn first.
     */
    private fun refreshCharts() {
        activity?.invalidateOptionsMenu()

        setupTotalViewsLineChart()
        setupBarChart()
        setupOtherPieChart()
        setupLeadSocialPieChart()
        setupStateBarChart()
    }


    /**
     * Fills the grouped bar chart from computeLeadBarChart, whose callback supplies the social
     * entries, the lead entries and the largest y value. The container is clickable only when at
     * least one of the two entry lists is non-empty. When both are empty, the listener is removed
     * so that one left from an earlier emission cannot open an empty detail screen.
     */
    private fun setupAnonBarData() {
        viewModel.computeLeadBarChart { anonValues, anonEntries, leadEntries, maxy ->

            var allOff = true
            // allOff stays true only when both entry lists are empty.
            if (anonEntries.isNotEmpty()) allOff = false
            else if(leadEntries.isNotEmpty()) allOff = false

            if (allOff) {
                // no click action
                requireView().findViewById<View>(ViewIds.leadSocialBarContainer).setOnClickListener(null)
            } else {
                // click opens the details view for this chart
                requireView().findViewById<View>(ViewIds.leadSocialBarContainer).setOnClickListener {
                    openLeadSocialBarChart()
                }
            }

            requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart)?.xAxis?.axisMinimum=0f
            // The x range runs from 0 to size + 1 so the last group, which starts at x = size - 1
            // and is 1 unit wide, fits fully inside the axis; anonEntries has one entry per name.
            requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart)?.xAxis?.axisMaximum=anonEntries.size+1f
            // Replaces the placeholder maximum of 5 set in setupBarChart so the y axis reaches the
            // tallest bar. A maxy of 0 gives an axis from 0 to 0.
            requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart)?.axisLeft?.axisMaximum=maxy.toFloat()

            // set2 holds the social entries in the menu text colour and set1 holds the lead
            // entries in the theme accent colour. Because BarData takes set1 first, the lead bar
            // comes first in every group.
            val set2 = BarDataSet(anonEntries, getString(R.string.videostats_socialmediaviews))
            set2.setColor(ContextCompat.getColor(activity as MainNavActivity, R.color.menu_text), 1000)
            set2.axisDependency =  YAxis.AxisDependency.LEFT
            set2.valueTextSize = 13f

            val set1 = BarDataSet(leadEntries, getString(R.string.videostats_leadviews))
            set1.setColor(Color.parseColor(ThemeManager2.colors.accent?:""), 1000)
            set1.axisDependency =  YAxis.AxisDependency.LEFT
            set1.valueTextSize = 13f

            val dataSets = ArrayList<BarDataSet>()
            dataSets.add(set1)
            dataSets.add(set2)

            val data = BarData(set1, set2)
            data.setValueFormatter(ChartValueFormatter())
            data.setDrawValues(false)
            // With two sets, each group is 2 × (0.45 bar width + 0.02 bar space) + 0.06 group
            // space = 1.0 unit, the one-unit group width that the x range above relies on.
            // Changing any of these three numbers changes that width, and the axis maximum would
            // then have to follow.
            data.barWidth = 0.45f
            // groupBars must run after barWidth is set and after both sets are in the data,
            // because it moves each entry's x position using those values. Starting at 0 places
            // group i at x = i, so formatBarLabel can map a position straight to name i.
            data.groupBars(0f, 0.06f, 0.02f)

            requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart)?.data = data
            requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart)?.animateY(2000, Easing.EasingOption.EaseOutBack)
        }
    }


    /**
     * Fills the lead-versus-social pie from countTelraTix, which receives the two localized label
     * strings. When the result is empty, the click listener is removed from the container.
     */
    private fun setupLeadSocialPieData() {
        viewModel.countTelraTix(getString(R.string.general_lead), getString(R.string.general_socialmedia)) { entries ->
            if (entries.isEmpty()) {
                // no click action
                requireView().findViewById<View>(ViewIds.leadSocialPieContainer).setOnClickListener(null)
            } else {
                // click opens the details view for this chart
                requireView().findViewById<View>(ViewIds.leadSocialPieContainer).setOnClickListener {
                    openLeadSocialPieChart()
                }
            }

            val dataSet = PieDataSet(entries, "")
            dataSet.setDrawIcons(false)
            dataSet.sliceSpace = 3f
            dataSet.iconsOffset = MPPointF(0f, 40f)
            dataSet.selectionShift = 5f

            // The palette joins five library templates and holo blue. Slice i takes colour i, so
            // the first slices take the VORDIPLOM colours.
            val colors: ArrayList<Int> = ArrayList()
            for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
            for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
            for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
            for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
            for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
            colors.add(ColorTemplate.getHoloBlue())
            dataSet.colors = colors

            val data = PieData(dataSet)
            // Slice values are percentages because setupLeadSocialPieChart turned on
            // setUsePercentValues, and PercentFormatter adds the percent sign. For example, slices
            // of 3 and 1 show as 75 % and 25 %.
            data.setValueFormatter(PercentFormatter())
            data.setValueTextSize(14f)
            data.setValueTextColor(Color.BLACK)

            requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.data = data

            // Clears any slice the user tapped under the previous data, so no highlight refers to
            // an entry that may no longer exist.
            requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.highlightValues(null)
            requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.invalidate()

            requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.animateY(1400, Easing.EasingOption.EaseInOutQuart)
        }
    }

    /**
     * Fills the horizontal state chart from computeStateBarChart. The labels for these bars come
     * from formatStateLabel, which reads getStateEntries and not the entries passed to this
     * callback.
     */
    private fun setupStateBarData() {
        viewModel.computeStateBarChart { entries ->

            if (entries.isEmpty()) {
                // no click action
                requireView().findViewById<View>(ViewIds.stateBarContainer).setOnClickListener(null)
            } else {
                // click opens the details view for this chart
                requireView().findViewById<View>(ViewIds.stateBarContainer).setOnClickListener {
                    openStateBarChart()
                }
            }

            val set1 = BarDataSet(entries, getString(R.string.general_state))
            set1.setColor(Color.parseColor(ThemeManager2.colors.accent?:""), 1000)

            val dataSets = ArrayList<BarDataSet>()
            dataSets.add(set1)
            val data = BarData(dataSets)

            data.setValueTextSize(10f)
            data.setDrawValues(false)
            // A width of 9 against the 10-unit bar spacing described in formatStateLabel leaves a
            // gap of 1 unit between neighbouring bars.
            data.barWidth = 9f

            requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.data = data
            // Reads back the data just set so that notifyDataChanged recomputes its minimum and
            // maximum from the new entries. The chart's notifyDataSetChanged then recalculates the
            // axes from those values.
            val barData: BarData? = requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.data
            barData?.notifyDataChanged()

            requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.notifyDataSetChanged()
            requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.invalidate()
        }
    }

    /**
     * Fills the total-views line chart from computeDateChart, whose callback supplies the view
     * total, the axis ceiling and the line entries.
     */
    private fun setupTotalViewsLineData() {
        viewModel.computeDateChart { sum, targetSum, entries ->

            if (entries.isEmpty()) {
                // no click action
                requireView().findViewById<View>(ViewIds.totalViewsLineContainer).setOnClickListener(null)
            } else {
                // click opens the details view for this chart
                requireView().findViewById<View>(ViewIds.totalViewsLineContainer).setOnClickListener {
                    openTotalViewsLineChart()
                }
            }

            // Overrides the default ceiling of 50 from setupTotalViewsLineChart. This only works
            // because setupTotalViewsLineData runs after that styling.
            requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.axisLeft?.axisMaximum=targetSum.toFloat()

            // The dataset label begins with the total: a sum of 42 gives "42 " followed by the
            // localized total-views text. The legend is disabled, so this label does not appear on
            // the chart itself.
            val set = LineDataSet(entries, "$sum ${getString(R.string.videostats_totalviews)}")
            set.setDrawIcons(false)
            set.color = Color.BLACK
            set.setCircleColor(Color.BLACK)
            set.lineWidth = 1f
            set.circleRadius = 3f
            set.setDrawCircleHole(false)
            set.fillAlpha = 1
            set.valueTextSize = 13f
            set.setDrawFilled(true)
            set.formLineWidth = 1f
            set.formSize = 15f

            // On API 18 and above, the area under the line is filled with a gradient drawable.
            // Both stops are the accent colour, so the fill looks uniform. Older versions get the
            // same colour as a plain fill colour.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                val colors = arrayOf<Int>(Color.parseColor(ThemeManager2.colors.accent?:""), Color.parseColor(ThemeManager2.colors.accent?:""))
                val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors.toIntArray())
                set.fillDrawable = gradientDrawable
            } else {
                set.fillColor = Color.parseColor(ThemeManager2.colors.accent?:"")
            }

            val data = LineData(set)

            data.setValueFormatter(ChartValueFormatter())
            data.setDrawValues(false)

            requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.data = data
            requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.notifyDataSetChanged()
            requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.invalidate()
        }
    }

    /**
     * Fills the watched pie from computeTopVideos, which receives the localized general_other
     * string. When the result is empty, the click listener is removed from the container.
     */
    private fun setupOtherPieData() {
        viewModel.computeTopVideos(getString(R.string.general_other)) { entries ->

            if (entries.isEmpty()) {
                // no click action
                requireView().findViewById<View>(ViewIds.watchedPieContainer).setOnClickListener(null)
            } else {
                // click opens the details view for this chart
                requireView().findViewById<View>(ViewIds.watchedPieContainer).setOnClickListener {
                    openWatchedPieChart()
                }
            }

            // Repeats the setting from setupOtherPieChart, so slice labels stay hidden and only
            // the percent values are drawn.
            requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.setDrawEntryLabels(false)

            val dataSet = PieDataSet(entries, "")
            dataSet.setDrawIcons(false)
            dataSet.sliceSpace = 3f
            dataSet.iconsOffset = MPPointF(0f, 40f)
            dataSet.selectionShift = 5f

            val colors: ArrayList<Int> = ArrayList()
            for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
            for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
            for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
            for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
            for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
            colors.add(ColorTemplate.getHoloBlue())
            dataSet.colors = colors

            val data = PieData(dataSet)
            data.setValueFormatter(PercentFormatter())
            data.setValueTextSize(11f)
            data.setValueTextColor(Color.BLACK)
            requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.data = data

            requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.highlightValues(null)
            requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.invalidate()

            requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.animateY(1400, Easing.EasingOption.EaseInOutQuart)

        }
    }


    /**
     * Set as the lead/social pie container's click action only while that pie has entries.
     */
    private fun openLeadSocialPieChart() {
        viewModel.getStatsJson { json ->
            val bundle = Bundle().apply {
                putString("videoStats", json)
            }
            navigateToDestination(this, R.id.navigation_video_lead_social_pie_chart, bundle)
        }
    }

    /**
     * Set as the state bar container's click action only while the state chart has entries.
     */
    private fun openStateBarChart() {
        viewModel.getStatsJson { json ->
            val bundle = Bundle().apply {
                putString("videoStats", json)
            }
            navigateToDestination(this, R.id.navigation_video_state_bar_chart, bundle)
        }
    }

    /**
     * Set as the line chart container's click action only while the line has entries.
     */
    private fun openTotalViewsLineChart() {
        viewModel.getStatsJson { json ->
            val bundle = Bundle().apply {
                putString("videoStats", json)
            }
            navigateToDestination(this, R.id.navigation_video_total_views_line_chart, bundle)
        }
    }

    /**
     * Set as the watched pie container's click action only while that pie has entries.
     */
    private fun openWatchedPieChart() {
        viewModel.getStatsJson { json ->
            val bundle = Bundle().apply {
                putString("videoStats", json)
            }
            navigateToDestination(this, R.id.navigation_video_watched_pie_chart, bundle)
        }
    }




    /**
     * Styles the lead/social bar chart and then fills it. The y maximum of 5 set here is only a
     * placeholder until setupAnonBarData replaces it with maxy. Touch is disabled, so the
     * pinch-zoom setting has no visible effect, and taps reach the container's click listener.
     */
    private fun setupBarChart() {
        requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart)?.setDrawBarShadow(false)
        requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart)?.setDrawValueAboveBar(true)

        requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart)?.description?.isEnabled = false

        requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart)?.setPinchZoom(true)

        // disable interaction w/ barchart
        requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart)?.setTouchEnabled(false)

        val xAxis = requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawLabels(true)
        // With a granularity of 1 there is at most one label per unit, which matches one group per
        // video name.
        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true
        xAxis.setDrawAxisLine(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        xAxis.labelRotationAngle = -75f
        // The formatter is called while the chart draws, so the label reads whatever getVideoNames
        // returns at that moment.
        xAxis.valueFormatter = IAxisValueFormatter { value, _ -> formatBarLabel(value) }

        val leftAxis = requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart).axisLeft
        leftAxis?.isEnabled = true
        leftAxis.axisMinimum = 0f
        leftAxis.axisMaximum = 5f
        leftAxis.granularity = 5f

        requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart).axisRight.isEnabled = false
        requireView().findViewById<BarChart>(ViewIds.leadSocialBarChart).legend.isEnabled = false

        // render data
        setupAnonBarData()
    }

    /**
     * Maps an x position to a video name from getVideoNames. value.toInt() truncates, so any x
     * from 2.0 to 2.99 reads name 2, and negative positions or positions at or past the list size
     * get "". A name longer than 9 characters is cut to its first 8: a 12-character name shows 8
     * characters, while a name of exactly 9 stays whole.
     */
    private fun formatBarLabel(value: Float): String {
        val videoNames = viewModel.getVideoNames()
        val label:String
        if (value < videoNames.size && value >= 0f) {
            label=videoNames[value.toInt()]
            return if (label.length>9) label.substring(0,8)
            else label
        } else {
            return ""
        }
    }

    /**
     * Styles the lead/social pie and then fills it. setUsePercentValues turns slice values into
     * shares of the total, which the PercentFormatter in setupLeadSocialPieData then labels. The
     * hole radius of 58 and the transparent circle radius of 61 are percentages of the pie radius,
     * which leaves a thin translucent ring around the hole.
     */
    private fun setupLeadSocialPieChart() {
        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.setUsePercentValues(true)
        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.description?.isEnabled = false
        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.setDragDecelerationFrictionCoef(0.95f)

        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.isDrawHoleEnabled = true
        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.setHoleColor(Color.WHITE)

        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.setTransparentCircleColor(Color.WHITE)
        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.setTransparentCircleAlpha(110)

        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.holeRadius = 58f
        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.transparentCircleRadius = 61f

        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.setDrawCenterText(false)

        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.rotationAngle = 0f
        // enable rotation of the chart by touch gesture
        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.isRotationEnabled = true
        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.isHighlightPerTapEnabled = true

        // entry label styling
        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.setEntryLabelColor(Color.BLACK)
        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart)?.setEntryLabelTextSize(14f)

        requireView().findViewById<PieChart>(ViewIds.leadSocialPieChart).legend.isEnabled = false

        // render data
        setupLeadSocialPieData()
    }

    /**
     * Clears the values in any existing chart data and redraws first, so old bars disappear before
     * the new entries arrive. It then empties the list that getStateEntries returns.
     * formatStateLabel reads that same list, so any label drawn before the view model refills it
     * is empty.
     */
    private fun setupStateBarChart() {
        var barData: BarData? = requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.data
        barData?.clearValues()

        barData = requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.data
        barData?.notifyDataChanged()

        requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.notifyDataSetChanged()
        requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.invalidate()

        viewModel.getStateEntries().clear()

        requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.description?.isEnabled = false

        // The limit on drawn value texts follows the view model's statsCount.
        requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.setMaxVisibleValueCount(viewModel.statsCount)
        requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.setDoubleTapToZoomEnabled(false)

        requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.axisLeft?.isEnabled = false

        val xAxis = requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(true)
        xAxis.isGranularityEnabled = true
        // A granularity of 10 matches the 10-unit spacing of state bars, which gives one label per
        // bar position.
        xAxis.granularity = 10f
        xAxis.valueFormatter = IAxisValueFormatter { value, _ -> formatStateLabel(value) }

        val rightAxis = requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart).axisRight
        rightAxis.isEnabled = true
        rightAxis.setDrawGridLines(true)
        rightAxis.setDrawLabels(true)
        // The value axis starts at zero, so bar lengths are read from a zero baseline.
        rightAxis.axisMinimum = 0.0f
        rightAxis.granularity = 5f

        requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart).legend.isEnabled = false

        // setFitBars pads the axis by half a bar width at each end so the outer bars are not
        // clipped.
        requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.setFitBars(true)

        // render data
        requireView().findViewById<HorizontalBarChart>(ViewIds.stateBarChart)?.animateX(1500)
        setupStateBarData()
    }

    private fun formatStateLabel(value: Float): String {
        // state bars are spaced 10 units apart on the x axis
        val x = value.toInt()/10
        // Divides by 10 because the state bars sit 10 units apart on the axis, so x value 30 reads
        // stateEntries[3]. A position with no entry in stateEntries gets an empty label.
        val lbl = (viewModel.getStateEntries().getOrNull(x) as? VideoCampaignStatEntry)?.state
        // lbl is null when the element is not a VideoCampaignStatEntry or has no state, and both
        // cases show an empty label.
        return lbl?:""
    }



    /**
     * Styles the total-views line chart and then fills it. Scaling and pinch zoom are off, so the
     * x range shown is the whole data set. The marker shows details of a touched point.
     */
    private fun setupTotalViewsLineChart() {

        // no description text
        requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.description?.isEnabled = false

        requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.axisRight?.isEnabled=false;
        requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.setPinchZoom(false)
        requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.setScaleEnabled(false)

        requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.legend?.isEnabled=false;
        requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.extraRightOffset=32f;
        requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.animateX(1500)

        // create a custom MarkerView (extend MarkerView) and specify the layout to use for it
        val mv = GraphMarkerView(activity, R.layout.graph_marker_view)

        // set the marker to the chart
        mv.setChartView(requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart))
        requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.setMarker(mv)

        // The x labels come from formatLineLabel and are rotated to fit date text. axisMinimum 0
        // matches the first index in getDateLabels.
        val xAxis = requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.xAxis
        xAxis?.position = XAxis.XAxisPosition.BOTTOM
        xAxis?.textSize = 12f
        xAxis?.labelRotationAngle = -75f
        xAxis?.axisMinimum = 0f
        xAxis?.isGranularityEnabled = true
        xAxis?.valueFormatter = IAxisValueFormatter { value, _ -> formatLineLabel(value) }

        val leftAxis: YAxis? = requireView().findViewById<LineChart>(ViewIds.totalViewsLineChart)?.axisLeft
        // The left axis maximum of 50 is a placeholder until setupTotalViewsLineData sets it to
        // targetSum.
        leftAxis?.axisMaximum=50f
        leftAxis?.axisMinimum = 0f
        leftAxis?.granularity = 5f
        leftAxis?.textSize = 12f

        // render data
        setupTotalViewsLineData()
    }

    /**
     * Maps an x position to an entry of getDateLabels, truncating the same way formatBarLabel
     * does. With 7 labels, x = 6.5 reads label 6, while x = 7 or any negative x gives "". An empty
     * list also gives "".
     */
    private fun formatLineLabel(value: Float): String {
        return if (viewModel.getDateLabels() .isNotEmpty()) {
            if (value < viewModel.getDateLabels().size && value >= 0f) {
                viewModel.getDateLabels()[value.toInt()]
            } else {
                ""
            }
        } else {
            ""
        }
    }

    /**
     * Styles the watched pie the same way as the lead/social pie, except that entry labels are
     * hidden and the text is smaller. It then fills the pie.
     */
    private fun setupOtherPieChart() {
        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.setUsePercentValues(true)
        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.description?.isEnabled = false
        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.setDragDecelerationFrictionCoef(0.95f)

        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.isDrawHoleEnabled = true
        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.setHoleColor(Color.WHITE)

        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.setTransparentCircleColor(Color.WHITE)
        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.setTransparentCircleAlpha(110)

        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.holeRadius = 58f
        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.transparentCircleRadius = 61f

        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.setDrawCenterText(false)

        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.rotationAngle = 0f
        // enable rotation of the chart by touch gesture
        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.isRotationEnabled = true
        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.isHighlightPerTapEnabled = true

        // entry label styling
        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.setDrawEntryLabels(false)
        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.setEntryLabelColor(Color.BLACK)
        requireView().findViewById<PieChart>(ViewIds.watchedPieChart)?.setEntryLabelTextSize(12f)

        requireView().findViewById<PieChart>(ViewIds.watchedPieChart).legend.isEnabled = false

        // render data
        setupOtherPieData()
    }


    /**
     * Applies the theme to the filter button and the five text views. It needs the inflated view,
     * so it runs from onViewCreated.
     */
    private fun styleButtons() {
        val themeStyler = ThemeStyler
        themeStyler.applyLinkButtonTheme(requireView().findViewById(ViewIds.filterButton))
        themeStyler.applyStandardTextBook(requireView().findViewById(ViewIds.titleText))
        themeStyler.applyStandardTextBook(requireView().findViewById(ViewIds.subtitleText))
        themeStyler.applyStandardTextBook(requireView().findViewById(ViewIds.headerText))
        themeStyler.applyStandardTextBook(requireView().findViewById(ViewIds.captionText))
        themeStyler.applyStandardTextBook(requireView().findViewById(ViewIds.labelText))
    }



    /**
     * Reacts only to request code 10 from openStatsFilter with RESULT_OK, so cancelling the filter
     * leaves the current stats in place. Any new stats that follow reach the charts through the
     * LiveData observer set in onViewCreated, not from here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode==10 && resultCode==Activity.RESULT_OK){
            viewModel.reloadIfPending()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the details item. Whether it is enabled is decided in onPrepareOptionsMenu.
        inflater.inflate(R.menu.details, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_video_stats, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both handled branches still fall through to super, so this method returns super's result
     * even after it has navigated.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateUp(this)

        } else if (item.itemId == R.id.details) {
            openCampaignStats()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs again after each invalidateOptionsMenu call in refreshCharts. The details item stays
     * enabled only while hasStats is true, so openCampaignStats is reached only when stats exist.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val themeStyler = ThemeStyler
        themeStyler.tintMenuItems(menu)

        menu.findItem(R.id.details)?.isEnabled=viewModel.hasStats()
    }

    /**
     * Rebuilds the filter button text from DateRange on each resume, so the button shows the new
     * range after the filter activity closes. A date that fails to format shows as empty, which
     * gives text such as "(start - )".
     */
    override fun onResume() {
        super.onResume()

        val dateRange=DateRange
        val startDate = DateUtils.formatIsoToSlashDate(dateRange.startDate)?:""
        val endDate = DateUtils.formatIsoToSlashDate(dateRange.endDate)?:""
        requireView().findViewById<Button>(ViewIds.filterButton)?.text = (getString(R.string.general_daterange) + " (" + startDate + " - " + endDate + ")")
    }

    /**
     * Order matters here: the view model is assigned before anything can read it, and the observer
     * comes last. An emission that is already held in the LiveData reaches refreshCharts as soon
     * as the observer is attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(VideoStatsViewModel::class.java)

        requireView().findViewById<Button>(ViewIds.filterButton)?.setOnClickListener { openStatsFilter() }
        styleButtons()

        // Records one view of this screen with StatReporter under a fixed key. It runs each time
        // the view is created.
        StatReporter.incrementStat("Video_Stats_Vieed")

        // The observer is bound to the view lifecycle, so it ends with the view. refreshCharts
        // calls requireView, which needs a live view.
        viewModel.getStatsLiveData().observe(viewLifecycleOwner) { refreshCharts() }
    }
}
