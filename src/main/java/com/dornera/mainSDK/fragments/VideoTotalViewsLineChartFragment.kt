/*
 * Plots video view totals per display date from stats passed as a JSON argument. onCreate decodes
 * the "videoStats" argument, and onViewCreated configures lc and then calls refreshData.
 * refreshData turns each stat into a dated entry, sorts the entries oldest first, sums the entries
 * that share a display date and plots one point per date. datesAxis is filled by refreshData and
 * read by the x-axis formatter by point index, so both must keep the same order.
 */
package com.dornera.mainSDK.fragments

import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.customElements.MyMarkerView
import com.dornera.mainSDK.extensions.CountValueFormatter
import com.dornera.mainSDK.models.stats.VideoCampaignStat
import com.dornera.mainSDK.models.stats.VideoCampaignStatEntry
import com.dornera.mainSDK.util.DateUtils
import kotlinx.android.synthetic.main.fragment_video_total_views_line_chart.*
import java.util.Date

class VideoTotalViewsLineChartFragment : SMFragment() {
    /**
     * Stays empty when the arguments lack "videoStats", and then no points are plotted.
     */
    var videoStats = ArrayList<VideoCampaignStat>()
    /**
     * One label per distinct display date, in plotted-point order, refilled by each refreshData.
     */
    var datesAxis: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = arguments
        if(intent != null && intent.containsKey("videoStats"))
            // The TypeToken's type lets Gson build VideoCampaignStat objects despite generic
            // erasure.
            videoStats = Gson().fromJson(intent.getString("videoStats"), VideoStatListTypeToken().type)
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_total_views_line_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.videostats_totalviews), true, true)

        lc.description.isEnabled = false
        lc.axisRight.isEnabled = false
        lc.setPinchZoom(false)
        lc.setScaleEnabled(false)
        lc.legend.form = Legend.LegendForm.LINE
        lc.setExtraRightOffset(32.0f)
        lc.a(1500)

        val mv = MyMarkerView(activity, R.layout.graph_marker_view)
        mv.chartView = lc
        lc.marker = mv

        lc.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            g(12.0f)
            h(-45f)
            b(0f)
            d(true)
            // With three labels, 2.0 gives datesAxis[2], while 3.0, negatives or an empty list
            // give "".
            valueFormatter = IAxisValueFormatter {
                    value, axis -> if (!datesAxis.isEmpty() && value < datesAxis.size && value >= 0) {
                                    datesAxis[value.toInt()]
                            }
                            else ""
            }
        }
        lc.axisLeft.apply {
            c(50f)
            b(0f)
            g(12.0f)
        }

        refreshData()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The cast assumes the host activity is a MainActivity.
        if(item?.itemId == android.R.id.home) {
            activity?.let { (it as MainActivity).popBack() }
        }
        return super.onOptionsItemSelected(item)
    }

    fun refreshData() {
        var chartPlotArray = ArrayList<Entry>()
        val videoStatList =  ArrayList<VideoCampaignStatEntry>()
        val filteredStats = ArrayList<VideoCampaignStatEntry>()
        // Lowest top for the left axis, raised below to fit the largest count.
        var maxValue = 50
        datesAxis.clear()
        val todayDatestring = DateUtils.formatDate(Date())
        
        var totalViews = 0
        videoStats.forEach {
            val videoStatEntry = VideoCampaignStatEntry().apply {
                this.dateCreated = it.dateCreated
                this.viewCount = it.viewCount
                // An unparseable dateCreated falls back to now, so the entry sorts as if it were
                // just created.
                this.date = DateUtils.parseDate(it.dateCreated) ?: Date()
            }
            videoStatList.add(videoStatEntry)
            // Counts views across all stats before grouping, for the legend label.
            totalViews += it.viewCount
        }

        // Sorting first orders points oldest to newest, so the earliest entry of each display date
        // collects that date's sum.
        videoStatList.sortWith(EntryDateComparator.BY_DATE)

        videoStatList.indices.forEach {
            val currentEntry = videoStatList[it]
            val date = currentEntry.dateCreated ?: todayDatestring
            currentEntry.dateParsed = DateUtils.toDisplayDate(date)

            val displayDate = currentEntry.dateParsed ?: ""
            if(!datesAxis.contains(displayDate)) datesAxis.add(displayDate)

            // Entries sharing the same display date are summed into one point
            var found = false
            filteredStats.forEach {
                if(it.dateParsed == currentEntry.dateParsed) {
                    it.count += currentEntry.viewCount
                    found = true
                }
            }

            // The first entry for a date becomes its bucket, starting from its own viewCount.
            // Entries with 5 and 3 views on one day give one point of 8.
            if(!found) {
                currentEntry.count = currentEntry.viewCount
                filteredStats.add(currentEntry)
            }
        }

        filteredStats.indices.forEach {
            // X is the bucket index, not a time, so dates are spaced evenly whatever the gap. A
            // count of 73 lifts maxValue through 60 and 70 to 80.
            val currentEntry = filteredStats[it]
                chartPlotArray.add(Entry(it.toFloat(), currentEntry.count.toFloat()))
                // Raise the axis limit in steps of 10 until it covers the count
                while (currentEntry.count > maxValue) maxValue += 10
        }

        lc.axisLeft.c(maxValue.toFloat())

        // The label shows the total of all views, not a single point.
        val lineDataSet = LineDataSet(chartPlotArray,"$totalViews ${getString(R.string.videostats_totalviews)}").apply {
            a(false)
            b(R.color.main_color)
            g(Color.BLACK)
            f(1f)
            e(3f)
            b(false)
            i(1)
            a(13f)
            c(true)
            c(1f)
            b(15f)

            // From API 18 the fill is a drawable fetched through activity!!, which throws if the
            // fragment is detached.
            if (com.github.mikephil.charting.utils.Utils.getSDKInt() >= 18) {
                fillDrawable = ContextCompat.getDrawable(activity!!, R.drawable.graph_line_fill)
            } else {
                h(R.color.main_color)
            }
        }

        val lineData = LineData(lineDataSet).apply {
            setValueFormatter(CountValueFormatter())
        }


        lc.data = lineData
        lc.h()
        lc.invalidate()
    }
}
