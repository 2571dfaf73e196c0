/*
 * Shows a dashboard of five video statistics charts built from VideoCampaignStat records for the
 * date range stored in FilterPrefs. On every resume it first draws the charts from the
 * CategoryCacheHolder cache, then requests fresh stats from EventApi for the same range. A
 * successful response replaces the cache and both working lists, redraws the charts and refreshes
 * the options menu. Each chart reads tempVideoStats and groups it by day, video name, lead
 * presence or state code. Tapping a chart area or the details item serialises videoStats to JSON
 * and passes it to a detail fragment through MainActivity.
 */
package com.dornera.mainSDK.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.activities.VideoStatsFilterActivity
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.customElements.MyMarkerView
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.CategoryCacheHolder
import com.dornera.mainSDK.data.FilterPrefs
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.extensions.CountValueFormatter
import com.dornera.mainSDK.models.stats.VideoCampaignStat
import com.dornera.mainSDK.models.stats.VideoCampaignStatEntry
import com.dornera.mainSDK.network.EventApi
import com.dornera.mainSDK.util.DateUtils
import java.util.Comparator
import java.util.Date

class VideoStatsFragment : SMFragment() {

    /**
     * Stats from the most recent cache or network load. Its emptiness gates the chart taps and the
     * details menu item, and it is the list serialised for the detail screens.
     */
    var videoStats = ArrayList<VideoCampaignStat>()
    /**
     * Copy of videoStats that every chart data method reads. It is cleared and refilled together
     * with videoStats on each load. Its emptiness decides whether a progress dialog appears before
     * a request and whether cached charts are drawn.
     */
    var tempVideoStats = ArrayList<VideoCampaignStat>()
    /**
     * Short date label for each line-chart x position, with index i holding the label of the i-th
     * grouped day. The x-axis formatter reads it, so it must be rebuilt in the same order as the
     * line entries.
     */
    var datesAxisTotalViewsLineChart = ArrayList<String> ()
    /**
     * Distinct video names in first-seen order. A name's index is both its bar x position and the
     * index its axis label is read from.
     */
    var videosLeadSocialBarChart = ArrayList<String> ()
    /**
     * Per-state view totals. The entry at index i is drawn at x = i*10, and the states axis
     * formatter divides x by 10 to get the index back.
     */
    var statsStatesBarChart = ArrayList<VideoCampaignStatEntry> ()

    // All Methods for fragment lifecycle
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_video_stats, container, false)
        }

        /**
         * Wires the filter button and the five tappable chart overlays, styles the titles and logs
         * the screen. No data is loaded here; loading happens in onResume, so returning from the
         * filter screen reloads with the new range.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            setActionBar(
                getString(R.string.videostats_title), true, true
            )

            // Add listeners for btn_filter_video_stats
            val filterButton = requireView().findViewById<Button>(ViewIds.btn_filter_video_stats)
            filterButton?.setOnClickListener { dateRangePressed() }

            // Add listeners for vw_total_views
            val totalViewsOverlay = requireView().findViewById<View>(ViewIds.vw_total_views)
            // Each overlay sits over one chart and opens that chart's detail screen. The handlers
            // do nothing while videoStats is empty.
            totalViewsOverlay?.setOnClickListener { totalViewsChartPressed() }

            // Add listeners for vw_lead_social
            val leadSocialOverlay = requireView().findViewById<View>(ViewIds.vw_lead_social)
            leadSocialOverlay?.setOnClickListener { leadSocialChartPressed() }

            // Add listeners for vw_videos_watched
            val videosWatchedOverlay = requireView().findViewById<View>(ViewIds.vw_videos_watched)
            videosWatchedOverlay?.setOnClickListener { videosWatchedChartPressed() }

            // Add listeners for vw_social_media
            val socialMediaOverlay = requireView().findViewById<View>(ViewIds.vw_social_media)
            socialMediaOverlay?.setOnClickListener { socialMediaViewsChartPressed() }

            // Add listeners for vw_states
            val stateOverlay = requireView().findViewById<View>(ViewIds.vw_states)
            stateOverlay?.setOnClickListener { statesChartPressed() }

            // customizeUI uses requireView, so it must run here, after the layout has been
            // inflated.
            customizeUI()

            AnalyticsTracker.trackScreen(AnalyticsTracker.videoStatsScreen())
        }

        /**
         * Runs on every return to the screen, including after VideoStatsFilterActivity closes.
         * Cached stats are drawn first so the charts show something at once, and the network
         * request follows. The button label is set from the stored range whatever the request's
         * outcome.
         */
        override fun onResume() {
            super.onResume()

            loadCache()
            // Called after loadCache so that tempVideoStats is already filled when it decides
            // whether to show the progress dialog. When cached data exists, no dialog is shown.
            getUserVideoStats()

            val filterStartDate = FilterPrefs.startDate()
            // A date that cannot be formatted becomes an empty string, so that side of the range
            // is left blank between the parentheses.
            val filterStartDateString = DateUtils.formatFilterDate(filterStartDate) ?: ""
            val filterEndDate = FilterPrefs.endDate()
            val filterEndDateString = DateUtils.formatFilterDate(filterEndDate) ?: ""
            // Label format: the date-range string, then the two formatted dates in parentheses,
            // e.g. with dates A and B it reads "<daterange> (A - B)".
            requireView().findViewById<Button>(ViewIds.btn_filter_video_stats).text =
                getString(R.string.general_daterange) + " (" + filterStartDateString + " - " + filterEndDateString + ")"
        }

        override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
            super.onCreateOptionsMenu(menu, inflater)

            // Inflates the details item; onPrepareOptionsMenu then enables or hides it depending
            // on the loaded data.
            inflater?.inflate(R.menu.details, menu)
        }

        override fun onPrepareOptionsMenu(menu: Menu?) {
            super.onPrepareOptionsMenu(menu)

            val details = menu?.findItem(R.id.details)

            // While no stats are loaded, the details item is disabled and its icon is made fully
            // transparent. getUserVideoStats calls invalidateOptionsMenu after a load, so this
            // check runs again with the new list.
            if (videoStats.isNotEmpty()) {
                // Enable the details options menu
                details?.isEnabled = true
                details?.icon?.alpha = 255
            } else {
                // Disable the details options menu
                details?.isEnabled = false
                details?.icon?.alpha = 0
            }

            // Style the menu items
            ViewStyler.styleMenu(menu)
        }

        /**
         * Home pops the back stack and details opens the campaign list. The result of the super
         * call is returned in every case, including items handled here.
         */
        override fun onOptionsItemSelected(item: MenuItem?): Boolean {

            when {
                // The host activity must be a MainActivity, otherwise the cast throws
                // ClassCastException.
                item != null && (item.itemId == android.R.id.home) -> activity?.let { (it as MainActivity).popBack() }
                item  != null && (item.itemId == R.id.details) -> detailsPressed()
            }

            return super.onOptionsItemSelected(item)
        }

    // All Action pressed methods
        private fun dateRangePressed() {
            // Only opens the filter screen. The chosen range is read back from FilterPrefs in
            // onResume, not returned to this fragment.
            startActivity(Intent(activity, VideoStatsFilterActivity::class.java))
        }

        /**
         * No emptiness check is made here because onPrepareOptionsMenu disables this item while
         * videoStats is empty.
         */
        private fun detailsPressed() {
            // The whole list travels as one JSON string under the key "videoStats", so the
            // receiving fragment must parse it with the same model type.
            val jsonVideoStats = Gson().toJson(videoStats)
            val bundle = Bundle()
            bundle.putString("videoStats", jsonVideoStats)
            activity?.let { (it as MainActivity).present(VideoCampaignStatsFragment(), bundle) }
        }

        /**
         * All five chart handlers share this pattern: ignore taps while there is no data,
         * otherwise serialise videoStats and present that chart's detail fragment with it in a
         * bundle.
         */
        private fun totalViewsChartPressed() {
            if (videoStats.isNotEmpty()) {
                val jsonVideoStats = Gson().toJson(videoStats)
                val bundle = Bundle()
                bundle.putString("videoStats", jsonVideoStats)
                activity?.let { (it as MainActivity).present(VideoTotalViewsLineChartFragment(), bundle) }
            }
        }

        private fun leadSocialChartPressed() {
            if (videoStats.isNotEmpty()) {
                val jsonVideoStats = Gson().toJson(videoStats)
                val bundle = Bundle()
                bundle.putString("videoStats", jsonVideoStats)
                activity?.let { (it as MainActivity).present(VideoLeadSocialBarChartFragment(), bundle) }
            }
        }

        private fun videosWatchedChartPressed() {
            if (videoStats.isNotEmpty()) {
                val jsonVideoStats = Gson().toJson(videoStats)
                val bundle = Bundle()
                bundle.putString("videoStats", jsonVideoStats)
                activity?.let { (it as MainActivity).present(VideoWatchedPieChartFragment(), bundle) }
            }
        }

        private fun socialMediaViewsChartPressed() {
            if (videoStats.isNotEmpty()) {
                val jsonVideoStats = Gson().toJson(videoStats)
                val bundle = Bundle()
                bundle.putString("videoStats", jsonVideoStats)
                activity?.let { (it as MainActivity).present(VideoLeadSocialPieChartFragment(), bundle) }
            }
        }

        private fun statesChartPressed() {
            if (videoStats.isNotEmpty()) {
                val jsonVideoStats = Gson().toJson(videoStats)
                val bundle = Bundle()
                bundle.putString("videoStats", jsonVideoStats)
                activity?.let { (it as MainActivity).present(VideoStateBarChartFragment(), bundle) }
            }
        }

    // All Api methods
        private fun getUserVideoStats() {
            // The blocking progress dialog appears only when no cached stats are shown. When
            // cached data is on screen, the update happens silently.
            if (tempVideoStats.isEmpty()) {
                activity?.let { (it as SMActivity).showMainProgressDialog() }
            }
            // Requests the range currently stored in FilterPrefs. The callback removes the dialog
            // whether or not the call succeeded. On failure or missing data nothing else changes,
            // so any cached charts stay on screen.
            EventApi.getVideoStats(FilterPrefs.startDate(), FilterPrefs.endDate()) { response ->
                activity?.let { (it as SMActivity).removeMainProgressDialog() }
                if (response.success) {
                    response.data?.let {
                        // Converts the response data to a string and parses it into a list of
                        // VideoCampaignStat. The TypeToken lets Gson keep the generic element
                        // type.
                        val videoCampaignStats = Gson().fromJson(it.toString(), object : TypeToken<ArrayList<VideoCampaignStat>>() {}.type) as ArrayList<VideoCampaignStat>
                        // Saved before the lists are replaced, so the next onResume's loadCache
                        // starts from this result.
                        CategoryCacheHolder.saveVideoStats(videoCampaignStats)
                        videoStats.clear()
                        videoStats.addAll(videoCampaignStats)
                        tempVideoStats.clear()
                        tempVideoStats.addAll(videoStats)

                        // This runs inside the response callback and calls requireView, so the
                        // charts are only loaded while the fragment still has its view.
                        if (view != null) {
                            loadCharts()
                        }

                        // Makes onPrepareOptionsMenu run again so the details item matches whether
                        // the new list is empty.
                        activity?.invalidateOptionsMenu()
                    }
                }
            }
        }

    // All UI Specific Methods

    private fun customizeUI() {
        // Applies the shared styling to the filter button and the five chart titles.
        ViewStyler.styleButton(requireView().findViewById<Button>(ViewIds.btn_filter_video_stats))
        ViewStyler.styleTitle(requireView().findViewById<TextView>(ViewIds.tv_total_views_title))
        ViewStyler.styleTitle(requireView().findViewById<TextView>(ViewIds.tv_lead_social_title))
        ViewStyler.styleTitle(requireView().findViewById<TextView>(ViewIds.tv_videos_watched_title))
        ViewStyler.styleTitle(requireView().findViewById<TextView>(ViewIds.tv_social_media_title))
        ViewStyler.styleTitle(requireView().findViewById<TextView>(ViewIds._tv_state_title))
    }

    /**
     * Replaces both lists with the cached stats. Charts are drawn only when the cache has data, so
     * an empty cache leaves the charts untouched until the network result arrives.
     */
    private fun loadCache() {
        videoStats.clear()
        tempVideoStats.clear()
        videoStats.addAll(CategoryCacheHolder.getVideoStats())
        tempVideoStats.addAll(videoStats)

        if (tempVideoStats.isNotEmpty()) {
            loadCharts()
        }
    }

    /**
     * Rebuilds all five charts from tempVideoStats. Each set method configures its chart and then
     * calls its load method. Every step uses requireView, so this must only run while the fragment
     * has its view.
     */
    private fun loadCharts() {
        setTotalViewsLineChart()
        setLeadSocialBarChart()
        setVideosWatchedPieChart()
        setSocialMediaViewsPieChart()
        setStatesBarChart()
    }

    private fun setTotalViewsLineChart() {
        // The labels are cleared here and refilled by loadTotalViewsLinechartData. This keeps
        // labels from a previous load out of the new chart.
        datesAxisTotalViewsLineChart.clear()

        // No Description
        val description = requireView().findViewById<LineChart>(ViewIds.lc_total_views).description
        description.e(false)

        // Disable right axis
        requireView().findViewById<LineChart>(ViewIds.lc_total_views).axisRight.e(false)

        requireView().findViewById<LineChart>(ViewIds.lc_total_views).setPinchZoom(false)
        requireView().findViewById<LineChart>(ViewIds.lc_total_views).setScaleEnabled(false)

        // Don't show legend
        requireView().findViewById<LineChart>(ViewIds.lc_total_views).legend.e(false)

        // Extra right offset and animation
        requireView().findViewById<LineChart>(ViewIds.lc_total_views).setExtraRightOffset(32f)
        requireView().findViewById<LineChart>(ViewIds.lc_total_views).a(1500)

        // Customize MarkerView
        val marker = MyMarkerView(activity, R.layout.graph_marker_view)
        // The marker is bound to this chart before it is assigned, so it can position itself
        // against the chart's view.
        marker.setChartView(requireView().findViewById<LineChart>(ViewIds.lc_total_views))
        requireView().findViewById<LineChart>(ViewIds.lc_total_views).marker = marker

        // Setup x axis with custom label
        val xAxis = requireView().findViewById<LineChart>(ViewIds.lc_total_views).xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.g(12f)
        xAxis.h(-75f)
        xAxis.b(0f)
        xAxis.d(true)
        // Maps an x value to the date label at that index. Values below 0 or not below the label
        // count, or an empty list, give an empty label. With three days, x = 1.0 shows the second
        // date and x = 3.0 shows nothing; toInt truncates, so 1.7 also shows the second date.
        xAxis.setValueFormatter(IAxisValueFormatter { value, axis ->
            var xAxisData = ""
            if (datesAxisTotalViewsLineChart.isNotEmpty()) {
                if (value < datesAxisTotalViewsLineChart.size && value >= 0) {
                    xAxisData = datesAxisTotalViewsLineChart[value.toInt()]
                }
            }

            xAxisData
        })

        // Setup left axis minimum views to 0 with granularity of 5 views
        val leftAxis = requireView().findViewById<LineChart>(ViewIds.lc_total_views).axisLeft
        leftAxis.c(50f)
        leftAxis.b(0f)
        leftAxis.a(5f)
        leftAxis.g(12f)

        // Data is loaded after the axes are configured. The load step then hands its computed
        // countMax to the left axis in place of the value set above.
        loadTotalViewsLinechartData()
    }

    /**
     * Builds one point per short-date label. Each stat is copied into an entry with its parsed
     * date, the entries are sorted by date, and entries sharing a label are summed. Example: views
     * 4 and 6 on one day and 3 on the next give points (0,10) and (1,3), labelled with those two
     * days.
     */
    private fun loadTotalViewsLinechartData() {
        val lineChartData = ArrayList<Entry>()
        // Grows in steps of 5 until it is at least the largest daily total. A top day of 12 gives
        // 15, a top day of exactly 10 gives 10, and no data leaves 5.
        var countMax = 5
        var statsTitle: String
        // Sums every record's viewCount before grouping, so it equals the sum of all plotted
        // points. It is shown in the data set label.
        var totalCount = 0

        val testStats = ArrayList<VideoCampaignStatEntry> ()
        val allStats = ArrayList<VideoCampaignStatEntry> ()
        // Used as the fallback label source when an entry has no dateCreated.
        val currentDate = DateUtils.formatDate(Date())

        if (tempVideoStats.isNotEmpty()) {
            tempVideoStats.forEach {
                val stat = VideoCampaignStatEntry()
                stat.dateCreated = it.dateCreated
                stat.viewCount = it.viewCount
                // A date that cannot be parsed becomes the time of loading, so such entries sort
                // after all earlier dates.
                stat.date = DateUtils.parseDate(it.dateCreated) ?: Date()
                allStats.add(stat)

                totalCount += it.viewCount
            }

            // Sorting before grouping means the first entry of each label fixes that group's
            // position, so points appear in date order.
            allStats.sortWith(DateComparator.BY_DATE)

            for (statEntry in allStats) {

                // Entries are merged when their short-date strings match, so the grouping is only
                // as fine as the text formatShortDate produces.
                statEntry.dateParsed = DateUtils.formatShortDate(statEntry.dateCreated ?: currentDate)

                var setFound = false
                // Linear search over the groups found so far. The first entry of each group is
                // itself stored in testStats, and its count collects the later entries.
                testStats.forEach {
                    if (it.dateParsed == statEntry.dateParsed) {
                        setFound = true
                        it.count = it.count + statEntry.viewCount
                    }
                }
                if (!setFound) {
                    // count is set from viewCount because this entry object becomes the group's
                    // accumulator.
                    statEntry.count = statEntry.viewCount
                    testStats.add(statEntry)
                }
            }
            // The list index becomes the x value, and the label is appended at the same index,
            // which keeps datesAxisTotalViewsLineChart aligned with the points.
            testStats.forEachIndexed { index, grouppedStat ->
                lineChartData.add(
                    Entry(
                        index.toFloat(),
                        grouppedStat.count.toFloat()
                    )
                )
                datesAxisTotalViewsLineChart.add(grouppedStat.dateParsed ?: "")

                // Setting max value of y axis
                while (grouppedStat.count > countMax) {
                    countMax += 5
                }
            }

        } else {
            // Set entry
            lineChartData.add(Entry(0f, 0f))
        }

        // Data
        val leftAxis = requireView().findViewById<LineChart>(ViewIds.lc_total_views).axisLeft
        // With no stats, countMax is still 5 and only the single point (0,0) is drawn, so the
        // chart is not left empty.
        leftAxis.c(countMax.toFloat())


        // For example, 27 views give "27 " followed by the localised total-views text.
        statsTitle = "$totalCount " + getString(R.string.videostats_totalviews)

        val set1 = LineDataSet(lineChartData, statsTitle)
        set1.a(false)
        set1.b(R.color.main_color)
        set1.g(Color.BLACK)
        set1.f(1f)
        set1.e(3f)
        set1.b(false)
        set1.i(1)
        set1.a(13f)
        set1.c(true)
        set1.c(1f)
        set1.b(15f)

        if (Utils.d() >= 18) {
            set1.setFillDrawable(ContextCompat.getDrawable(activity!!, R.drawable.graph_line_fill))
        } else {
            set1.h(R.color.main_color)
        }

        val data = LineData(set1)

        // set data
        data.setValueFormatter(CountValueFormatter())
        val lineChart = requireView().findViewById<LineChart>(ViewIds.lc_total_views)
        lineChart.setData(data)

        requireView().findViewById<LineChart>(ViewIds.lc_total_views).h()
        requireView().findViewById<LineChart>(ViewIds.lc_total_views).invalidate()
    }

    private fun setLeadSocialBarChart() {
        requireView().findViewById<BarChart>(ViewIds.bc_lead_social).setDrawBarShadow(false)
        requireView().findViewById<BarChart>(ViewIds.bc_lead_social).setDrawValueAboveBar(true)

        // No description displayed
        val description = requireView().findViewById<BarChart>(ViewIds.bc_lead_social).description
        description.e(false)

        // enable pinch zoom
        requireView().findViewById<BarChart>(ViewIds.bc_lead_social).setPinchZoom(true)

        // disable touch gestures
        requireView().findViewById<BarChart>(ViewIds.bc_lead_social).setTouchEnabled(false)

        // customize the axis
        val xAxis = requireView().findViewById<BarChart>(ViewIds.bc_lead_social).xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.a(true)
        xAxis.a(1f)
        xAxis.d(true)
        xAxis.c(true)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.h(-75f)
        // Labels are read from videosLeadSocialBarChart by index, and out-of-range values give an
        // empty label. Names longer than 9 characters are cut to their first 8. A 12-character
        // name therefore shows 8 characters, while a 9-character name shows in full.
        xAxis.setValueFormatter(IAxisValueFormatter { value, axis ->
            var xAxisData = ""
            if (value < videosLeadSocialBarChart.size && value >= 0) {
                xAxisData = videosLeadSocialBarChart[value.toInt()]
                // Trim the value to prevent blending of video names
                if (xAxisData.length > 9) {
                    xAxisData = xAxisData.substring(0,8)
                }
            }
            xAxisData
        })

        // get the left axis to change minimum and maximum value
        val leftAxis = requireView().findViewById<BarChart>(ViewIds.bc_lead_social).axisLeft
        leftAxis?.e(true)
        leftAxis.b(0f)
        leftAxis.c(5f)
        leftAxis.a(5f)

        // Disable right axis
        requireView().findViewById<BarChart>(ViewIds.bc_lead_social).axisRight.e(false)

        // Disable legend
        requireView().findViewById<BarChart>(ViewIds.bc_lead_social).legend.e(false)

        loadLeadSocialBarChartData()
    }

    /**
     * Groups views per video name into two series. Records whose lead has a non-empty first name
     * add to the leads series, and all others add to the other series. Every video name gets one x
     * slot, and each slot carries one bar from each series.
     */
    private fun loadLeadSocialBarChartData() {
        videosLeadSocialBarChart.clear()

        val otherStats = ArrayList<VideoCampaignStatEntry>()
        val telraTix = ArrayList<VideoCampaignStatEntry>()

        tempVideoStats.forEach {

            // A null name is stored as an empty string. Each name is added once, in first-seen
            // order, and this order fixes every bar's x position.
            val dateFrom = it.name ?: ""
            if (!videosLeadSocialBarChart.contains(dateFrom)) {
                videosLeadSocialBarChart.add(dateFrom)
            }

            var setFound = false
            // A record counts as a lead here only when its first name is neither null nor empty.
            // The social media pie tests only for non-null, so a lead with an empty first name
            // counts as other here and as lead there.
            if (it.lead?.firstName != null && it.lead?.firstName != "") {
                telraTix.forEach { stat ->
                    if (it.name == stat.name) {
                        setFound = true
                        stat.count = stat.count + it.viewCount
                    }
                }
                if (!setFound) {
                    val statEntry = VideoCampaignStatEntry()
                    statEntry.name = it.name
                    statEntry.count = it.viewCount
                    telraTix.add(statEntry)
                }
            } else {
                otherStats.forEach { stat ->
                    if (it.name == stat.name) {
                        setFound = true
                        stat.count = stat.count + it.viewCount
                    }
                }
                if (!setFound) {
                    val statEntry = VideoCampaignStatEntry()
                    statEntry.name = it.name
                    statEntry.count = it.viewCount
                    otherStats.add(statEntry)
                }
            }
        }

        // Create axes
        val xAxis = requireView().findViewById<BarChart>(ViewIds.bc_lead_social).xAxis
        xAxis.b(0f)
        val maxXaxis = requireView().findViewById<BarChart>(ViewIds.bc_lead_social).xAxis
        // The x-axis maximum is derived from the number of distinct names on the axis plus one.
        maxXaxis.c(videosLeadSocialBarChart.size.toFloat() + 1)
        otherStats.size
        telraTix.size
        // Same step-of-5 rule as the line chart, applied to the per-video totals of both series.
        // Example: a largest other total of 7 and a largest lead total of 13 give 15.
        var countMax = 5

        val otherMessageCount = ArrayList<BarEntry>()
        val leadMessageCount = ArrayList<BarEntry>()
        var statsTitle: String

        // Both series are pre-filled with a zero bar at every slot, so each name has a bar in both
        // sets even when only one group has views for it. The loops below replace entries by
        // index.
        for (i in videosLeadSocialBarChart.indices) {
            otherMessageCount.add(BarEntry(i.toFloat(), 0f))
            leadMessageCount.add(BarEntry(i.toFloat(), 0f))
        }

        // Add count value for other views
        otherStats.forEach {
            for (i in videosLeadSocialBarChart.indices) {
                // Matches the group's name against the axis list to find its slot. Because the
                // axis list is built from the same records, every group finds exactly one slot.
                if (it.name == videosLeadSocialBarChart[i]) {
                    otherMessageCount.set(
                        i, BarEntry(
                            i.toFloat(),
                            it.count.toFloat()
                        )
                    )
                }
                while (it.count > countMax) {
                    countMax += 5
                }
            }
        }

        // Add count value for lead views
        telraTix.forEach {
            for (i in videosLeadSocialBarChart.indices) {
                if (it.name == videosLeadSocialBarChart[i]) {
                    leadMessageCount.set(
                        i, BarEntry(
                            i.toFloat(),
                            it.count.toFloat()
                        )
                    )
                }
            }

            // Raises countMax past each lead total, so the final value covers the tallest bar of
            // either series.
            while (it.count > countMax) {
                countMax += 5
            }
        }

        // Setting max value of y axis
        val leftAxisLdBar = requireView().findViewById<BarChart>(ViewIds.bc_lead_social).axisLeft
        leftAxisLdBar?.c(countMax.toFloat())

        // create label
        val set2: BarDataSet
        // create dataset one with other value
        statsTitle = getString(R.string.general_other)
        set2 = BarDataSet(otherMessageCount, statsTitle)
        set2.a(resources.getColor(R.color.tw__composer_red), 255)
        set2.setAxisDependency(YAxis.AxisDependency.LEFT)
        set2.a(13f)

        // create label
        val set1: BarDataSet
        // create dataset two with lead value
        statsTitle = getString(R.string.general_leads)
        set1 = BarDataSet(leadMessageCount, statsTitle)
        set1.a(resources.getColor(R.color.main_color), 255)
        set1.setAxisDependency(YAxis.AxisDependency.LEFT)
        set1.a(13f)

        // create dataset1 and dataset2 array to group separate dataset sets
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set1)
        dataSets.add(set2)

        // create object containing the two data set
        val data = BarData(set1, set2)
        data.setValueFormatter(
            CountValueFormatter()
        )
        data.a(0.45f)
        data.a(0f, 0.06f, 0.02f)
        val barChart = requireView().findViewById<BarChart>(ViewIds.bc_lead_social)
        barChart.setData(data)

        requireView().findViewById<BarChart>(ViewIds.bc_lead_social)
            .a(2000, Easing.EasingOption.EaseOutBack)
    }

    private fun setVideosWatchedPieChart() {
        // Percent mode makes the chart display each slice as its share of the total.
        // PercentFormatter in the load method then prints those shares with a percent sign.
        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setUsePercentValues(true)
        val description = requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).description
        description.e(false)

        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setDragDecelerationFrictionCoef(0.95f)

        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setDrawHoleEnabled(true)
        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setHoleColor(Color.WHITE)

        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setTransparentCircleColor(Color.WHITE)
        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setTransparentCircleAlpha(110)

        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setHoleRadius(58f)
        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setTransparentCircleRadius(61f)

        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setDrawCenterText(false)

        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setRotationAngle(0f)
        // enable rotation of the chart by touch
        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setRotationEnabled(true)
        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setHighlightPerTapEnabled(true)

        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setDrawEntryLabels(false)
        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setEntryLabelColor(Color.BLACK)
        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setEntryLabelTextSize(12f)

        val l = requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).legend
        l.e(false)

        loadVideosWatchedPieChartData()
    }

    /**
     * Sums views per video name, folds every video below 3 percent of all views into one Other
     * slice, and sorts the slices by view count, highest first. Example: totals 50, 45, 3 and 2
     * (sum 100) keep 50, 45 and 3, because 3 is not below 3. The 2 moves into Other, giving 50,
     * 45, 3 and Other 2.
     */
    private fun loadVideosWatchedPieChartData() {
        var chartPieSum = 0

        val allStats = ArrayList<VideoCampaignStat>()
        val testStats = ArrayList<VideoCampaignStat>()

        // Works on copies so the summing below changes only the copies, not the objects in
        // tempVideoStats that the other charts read.
        tempVideoStats.forEach {
            val videoCampaignStat = VideoCampaignStat()
            videoCampaignStat.name = it.name
            videoCampaignStat.viewCount = it.viewCount
            allStats.add(videoCampaignStat)
        }

        // Sum all and create new list for stats with the sum of views per campaign
        allStats.forEach {
            // The sum includes every record, so percentages are shares of all views. If the sum is
            // 0, every division gives NaN, NaN is not below 3, and every video stays as its own
            // zero slice.
            chartPieSum += it.viewCount

            // Check if the video entry already exists
            var setFound = false
            testStats.forEach { stat ->
                if (it.name == stat.name) {
                    setFound = true
                    stat.viewCount = stat.viewCount + it.viewCount
                }
            }
            if (!setFound) {
                // The first copy for each name is kept and becomes that video's accumulator.
                testStats.add(it)
            }
        }

        val sortedList = ArrayList<VideoCampaignStat>()

        // Combine videos below 3% into the Other entry
        val otherStat = VideoCampaignStat()
        otherStat.name = getString(R.string.general_other)
        otherStat.viewCount = 0

        testStats.forEach { chartStat ->
            val calculatePercentage = (chartStat.viewCount.toFloat()/chartPieSum.toFloat())*100
            if (calculatePercentage < 3) {
                // Add value to other stat
                otherStat.viewCount = otherStat.viewCount+chartStat.viewCount
            } else {
                sortedList.add(chartStat)
            }
        }
        // Other is added only when at least one view was folded into it. It is then sorted by its
        // total like any real video, not placed last.
        if (otherStat.viewCount > 0) sortedList.add(otherStat)

        // BY_VIEW_COUNT sorts from highest to lowest. The sort is stable, so videos with equal
        // counts keep their grouping order.
        sortedList.sortWith(ViewCountComparator.BY_VIEW_COUNT)
        testStats.clear()
        testStats.addAll(sortedList)

        val entries = ArrayList<PieEntry>()
        var statsTitle: String

        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).setDrawEntryLabels(false)

        for (viewCountGrouped in testStats) {
            statsTitle = viewCountGrouped.name ?: ""

            // Titles longer than 12 characters become their first 11 characters plus "...". A
            // 15-character title shows 11 characters and the dots, while a 12-character title
            // stays whole.
            if (statsTitle.length > 12) {
                val trimmedStatTitle = statsTitle.substring(0,11)
                statsTitle = "$trimmedStatTitle..."
            }

            entries.add(
                PieEntry(
                    viewCountGrouped.viewCount.toFloat(),
                    statsTitle
                )
            )
        }

        statsTitle = ""

        val dataSet = PieDataSet(entries, statsTitle)
        dataSet.a(false)
        dataSet.e(3f)
        dataSet.setIconsOffset(MPPointF(0f, 40f))
        dataSet.f(5f)

        // Get colors by type
        val colors = ArrayList<Int>()
        for (c in ColorTemplate.e)
            colors.add(c)

        for (c in ColorTemplate.b)
            colors.add(c)

        for (c in ColorTemplate.d)
            colors.add(c)

        for (c in ColorTemplate.a)
            colors.add(c)

        for (c in ColorTemplate.c)
            colors.add(c)

        colors.add(ColorTemplate.a())

        dataSet.a(colors)

        val data = PieData(dataSet)
        // Pairs with setUsePercentValues so each value is printed as a percentage instead of a raw
        // view count.
        data.setValueFormatter(PercentFormatter())
        data.b(11f)
        data.b(Color.BLACK)

        val pieChart = requireView().findViewById<PieChart>(ViewIds.pc_videos_watched)
        pieChart.setData(data)

        // undo all highlights
        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).a(null)

        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched).invalidate()

        requireView().findViewById<PieChart>(ViewIds.pc_videos_watched)
            .a(1400, Easing.EasingOption.EaseInOutQuart)
    }

    private fun setSocialMediaViewsPieChart() {
        // Same pie setup as the videos-watched chart, except entry labels keep the default
        // visibility and use 14 text size.
        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setUsePercentValues(true)
        val description = requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).description
        description.e(false)

        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setDragDecelerationFrictionCoef(0.95f)

        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setDrawHoleEnabled(true)
        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setHoleColor(Color.WHITE)

        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setTransparentCircleColor(Color.WHITE)
        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setTransparentCircleAlpha(110)

        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setHoleRadius(58f)
        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setTransparentCircleRadius(61f)

        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setDrawCenterText(false)

        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setRotationAngle(0f)
        // enable rotation of the chart by touch
        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setRotationEnabled(true)
        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setHighlightPerTapEnabled(true)

        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setEntryLabelColor(Color.BLACK)
        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).setEntryLabelTextSize(14f)

        val l = requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).legend
        l.e(false)

        loadSocialMediaViewsPieChartData()
    }

    /**
     * Splits all views into two slices: records whose lead has a non-null first name count as lead
     * views, and all others count as social media views. Example: counts 5 with a lead and 3 and 2
     * without give Lead 5 and Social media 5, shown as 50 percent each. The lead slice is added
     * first.
     */
    private fun loadSocialMediaViewsPieChartData() {
        var socialMediaViews = 0
        var leadViews = 0

        tempVideoStats.forEach {
            if (it.lead?.firstName != null) {
                leadViews += it.viewCount
            } else {
                socialMediaViews += it.viewCount
            }
        }

        val leadStatTitle: String
        val socialViewsTitle: String

        leadStatTitle = getString(R.string.general_lead)
        socialViewsTitle = getString(R.string.general_socialmedia)

        val socialMediaLadDataEntry = PieEntry(
            socialMediaViews.toFloat(),
            socialViewsTitle
        )
        val leadDataEntry = PieEntry(leadViews.toFloat(), leadStatTitle)

        val entries = ArrayList<PieEntry>()
        entries.add(leadDataEntry)
        entries.add(socialMediaLadDataEntry)

        val pieChartSectionTitle = ""

        val dataSet = PieDataSet(entries, pieChartSectionTitle)
        dataSet.a(false)
        dataSet.e(3f)
        dataSet.setIconsOffset(MPPointF(0f, 40f))
        dataSet.f(5f)

        // Get colors by type
        val colors = ArrayList<Int>()
        for (c in ColorTemplate.e)
            colors.add(c)

        for (c in ColorTemplate.b)
            colors.add(c)

        for (c in ColorTemplate.d)
            colors.add(c)

        for (c in ColorTemplate.a)
            colors.add(c)

        for (c in ColorTemplate.c)
            colors.add(c)

        colors.add(ColorTemplate.a())

        dataSet.a(colors)

        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        data.b(14f)
        data.b(Color.BLACK)

        val pieChart = requireView().findViewById<PieChart>(ViewIds.pc_social_media_views)
        pieChart.setData(data)

        // undo all highlights
        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).a(null)

        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views).invalidate()

        requireView().findViewById<PieChart>(ViewIds.pc_social_media_views)
            .a(1400, Easing.EasingOption.EaseInOutQuart)
    }

    private fun setStatesBarChart() {
        // On the first load the chart has no data object, so this block only acts when an earlier
        // load already set data. statsStatesBarChart is emptied after the redraw and rebuilt by
        // loadStatesBarChartData.
        if (requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).data != null) {
            requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).data.j()
            requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).data.b()
        }
        requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).h()
        requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).invalidate()
        statsStatesBarChart.clear()

        val description = requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).description
        description.e(false)

        // Uses the number of records as the limit. This is never smaller than the number of state
        // bars, because each bar groups one or more records.
        requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).setMaxVisibleValueCount(tempVideoStats.size)

        requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).setDoubleTapToZoomEnabled(false)

        val leftAxis = requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).axisLeft
        leftAxis.e(false)

        val xAxis = requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.b(true)
        xAxis.d(true)
        xAxis.a(10f)
        // Bars sit at multiples of 10, so dividing x by 10 recovers the index. For example, x = 20
        // reads the third state's code, and a null state code shows as an empty label.
        xAxis.setValueFormatter(IAxisValueFormatter { value, axis ->
            val xAxisData = statsStatesBarChart[(value.toInt()/10)].state ?: ""
            xAxisData
        })

        val rightAxis = requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).axisRight
        rightAxis.e(true)
        rightAxis.b(true)
        rightAxis.a(true)
        rightAxis.b(0f)
        rightAxis.a(5f)

        // Don't show legend
        requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).legend.e(false)

        requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).setFitBars(true)
        requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).a(1500)

        loadStatesBarChartData()
    }

    /**
     * Sums views per state code in first-seen order. Records with no location or no state code are
     * left out of this chart. Example: CA 3, NY 2 and CA 4 give CA 7 at x = 0 and NY 2 at x = 10.
     */
    private fun loadStatesBarChartData() {
        statsStatesBarChart.clear()

        tempVideoStats.forEach {
            // Check if the state entry already exists
            var setFound = false
            val locationAbbreviation = it.location?.stateCode

            if (locationAbbreviation != null) {
                if (statsStatesBarChart.isNotEmpty()) {
                    statsStatesBarChart.forEach { stat ->
                        if (locationAbbreviation == stat.state) {
                            setFound = true
                            stat.count = stat.count + it.viewCount
                        }
                    }
                }
                if (!setFound) {
                    val statEntry = VideoCampaignStatEntry()
                    statEntry.state = locationAbbreviation
                    statEntry.count = it.viewCount
                    statsStatesBarChart.add(statEntry)
                }
            }
        }

        val barValues = ArrayList<BarEntry>()

        for (i in statsStatesBarChart.indices) {
            // The spacing of 10 per state must match the division by 10 in the states axis
            // formatter.
            barValues.add(BarEntry(i*10f, statsStatesBarChart[i].count.toFloat()))
        }

        val statsTitle = getString(R.string.general_state)

        val set1 = BarDataSet(barValues, statsTitle)
        set1.a(resources.getColor(R.color.main_color), 255)
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set1)

        val data = BarData(dataSets)
        data.b(10f)
        data.a(9f)

        // set data
        requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).setData(data)

        (requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).data as BarData).b()
        requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).h()
        requireView().findViewById<HorizontalBarChart>(ViewIds.hbc_states).invalidate()
    }

    /**
     * Orders stats by viewCount from highest to lowest by comparing the second argument's count to
     * the first's. Equal counts compare as 0.
     */
    private class ViewCountComparator : Comparator<VideoCampaignStat> {
        override fun compare(o1: VideoCampaignStat, o2: VideoCampaignStat): Int {
            return compareByViewCount(o1, o2)
        }

        companion object {

            /**
             * The comparator holds no state, so this one instance serves every sort.
             */
            internal val BY_VIEW_COUNT: Comparator<VideoCampaignStat> = ViewCountComparator()
        }

        fun compareByViewCount(videoCampaignStat1: VideoCampaignStat, videoCampaignStat2: VideoCampaignStat): Int {
            return videoCampaignStat2.viewCount.compareTo(videoCampaignStat1.viewCount)
        }
    }

    /**
     * Orders entries by date, oldest first. A null date is replaced by the current time in each
     * comparison, so undated entries sort after all past dates. In loadTotalViewsLinechartData
     * every date is already set before sorting, so the fallback does not apply there.
     */
    private class DateComparator : Comparator<VideoCampaignStatEntry> {

        override fun compare(o1: VideoCampaignStatEntry, o2: VideoCampaignStatEntry): Int {
            return compareByDate(o1, o2)
        }

        companion object {

            internal val BY_DATE: Comparator<VideoCampaignStatEntry> = DateComparator()
        }

        fun compareByDate(videoCampaignStat1: VideoCampaignStatEntry, videoCampaignStat2: VideoCampaignStatEntry): Int {
            return (videoCampaignStat1.date ?: Date()).compareTo(videoCampaignStat2.date ?: Date())
        }
    }
}
