/*
 * Draws a grouped bar chart that compares, for each video, view counts from stats with a lead
 * against all other stats. onCreate parses the JSON "videoStats" argument, and onViewCreated
 * configures the chart, its x-axis label formatter, its axes and its legend before calling
 * refreshData. refreshData collects distinct video names in first-seen order, sums viewCount per
 * name into two entry lists, and copies those sums into two bar series indexed by video position.
 * It then groups the bars. The label formatter reads videos, so labels depend on the list that
 * refreshData fills.
 */
package com.dornera.mainSDK.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.extensions.CountValueFormatter
import com.dornera.mainSDK.models.stats.VideoCampaignStat
import com.dornera.mainSDK.models.stats.VideoCampaignStatEntry

class VideoLeadSocialBarChartFragment : SMFragment() {

    //region : Variables

    var videoStats: ArrayList<VideoCampaignStat> = ArrayList()
    /**
     * Distinct video names in first-seen order; a name's index is both its x position and the
     * source of its axis label.
     */
    var videos: ArrayList<String> = ArrayList()

    //endregion

    //region : Overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null && arguments!!.containsKey("videoStats")) {
            // Without the argument, videoStats stays empty, refreshData builds empty series, and
            // the chart shows no bars.
            videoStats = Gson().fromJson(
                arguments!!.getString("videoStats"),
                VideoLeadStatListTypeToken().type
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_video_lead_social_bar_chart,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.videostats_leadvssocial), true, true)

        //region : Chart Setup

        this.view!!.findViewById<BarChart>(ViewIds.bc).setDrawBarShadow(false)
        this.view!!.findViewById<BarChart>(ViewIds.bc).setDrawValueAboveBar(true)
        this.view!!.findViewById<BarChart>(ViewIds.bc).description.isEnabled = false

        this.view!!.findViewById<BarChart>(ViewIds.bc).setPinchZoom(true)
        this.view!!.findViewById<BarChart>(ViewIds.bc).setTouchEnabled(false)

        //region : X-Axis Setup

        val xAxis = this.view!!.findViewById<BarChart>(ViewIds.bc).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.a(true)
        xAxis.a(1f)
        xAxis.d(true);
        xAxis.c(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.h(-75.0f)

        // Labels are video names, shortened to fit under the bars.
        xAxis.valueFormatter = IAxisValueFormatter { value, _ ->
            if (value >= videos.size || value < 0F) return@IAxisValueFormatter ""
            // The axis value is a float x position; toInt truncates it, so 1.0 reads videos[1],
            // and the check above returns an empty label for positions outside the list.
            var name = videos[value.toInt()]
            if (name.length > 9) {
                name = name.substring(0, 8)
            }
            return@IAxisValueFormatter name
        }

        //endregion

        //region : Y-Axis Setup

        val leftAxis = this.view!!.findViewById<BarChart>(ViewIds.bc).axisLeft
        leftAxis.b(0f)
        leftAxis.a(5f)
        val rightAxis = this.view!!.findViewById<BarChart>(ViewIds.bc).axisRight
        // Only the left axis is shown, and both data sets below are bound to it.
        rightAxis.isEnabled = false

        //endregion

        //region : Legend Setup

        val legend = this.view!!.findViewById<BarChart>(ViewIds.bc).legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend.orientation = Legend.LegendOrientation.VERTICAL
        legend.a(true)
        legend.form = Legend.LegendForm.SQUARE
        legend.a(9f)
        legend.g(11f)
        legend.b(4f)

        //endregion

        //endregion

        refreshData()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                if (activity != null) {
                    (activity as MainActivity).popBack()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    //endregion

    //region : Functions

    fun refreshData() {
        // Clear data source.
        videos.clear()

        // Parse stats list into models.
        // 1. Collect unique videos.
        // 2. Collect all view counts.
        var telraTix = ArrayList<VideoCampaignStatEntry>()
        // Per-video totals for stats that fail the lead test, including stats with no lead.
        var socialStats = ArrayList<VideoCampaignStatEntry>()
        for (vs in videoStats) {
            // Keeps first-seen order, so the x order of the groups follows the input order rather
            // than any sort.
            if (!videos.contains(vs.name ?: "")) {
                videos.add(vs.name ?: "")
            }
            // Lead
            if (vs.lead?.firstName != null && vs.lead?.lastName != "") {
                var exists = false
                // A linear scan merges counts by name; e.g. two lead stats for video A with
                // viewCount 3 and 4 give one entry, A = 7.
                for (s in telraTix) {
                    if (vs.name == s.name) {
                        s.count += vs.viewCount
                        exists = true
                    }
                }
                // The first stat seen for a name starts a new entry with its own count.
                if (!exists) {
                    val e = VideoCampaignStatEntry()
                    e.name = vs.name
                    e.count = vs.viewCount
                    telraTix.add(e)
                }
            } // Social Media
            else {
                // Same merge as the lead branch, but into socialStats.
                var exists = false
                for (s in socialStats) {
                    if (vs.name == s.name) {
                        s.count += vs.viewCount
                        exists = true
                    }
                }
                if (!exists) {
                    val e = VideoCampaignStatEntry()
                    e.name = vs.name
                    e.count = vs.viewCount
                    socialStats.add(e)
                }
            }
        }

        // Refresh chart data
        this.view!!.findViewById<BarChart>(ViewIds.bc).xAxis.b(0f)
        // The x range is sized from the number of distinct videos, so every group stays visible.
        this.view!!.findViewById<BarChart>(ViewIds.bc).xAxis.c(videos.size + 1f)
        val yLead = (telraTix.size)
        val yOther = (socialStats.size)

        val valuesLead = ArrayList<BarEntry>()
        val valuesOther = ArrayList<BarEntry>()

        // Add rows of Int:0 to accommodate collection of different size data
        for (s in videos.indices) {
            // Both series get a zero entry for every video first, so each has videos.size entries
            // and a video found in only one bucket shows 0 in the other.
            valuesLead.add(BarEntry(s.toFloat(), 0f))
            valuesOther.add(BarEntry(s.toFloat(), 0f))
        }

        // Assign values

        // Leads
        for (index in telraTix.indices) {
            val model = telraTix[index]
            for (i in videos.indices) {
                val v = videos[i]
                if (model.name == v) {
                    // Replaces the zero placeholder at the video's index; e.g. with videos [A, B],
                    // a social-only A and a lead-only B give lead [0, countB] and other [countA,
                    // 0].
                    valuesLead[i] = BarEntry(
                        i.toFloat(),
                        model.count.toFloat()
                    )
                }
            }
        }

        // Social
        for (index in socialStats.indices) {
            val model = socialStats[index]
            for (i in videos.indices) {
                val v = videos[i]
                if (model.name == v) {
                    valuesOther[i] = BarEntry(
                        i.toFloat(),
                        model.count.toFloat()
                    )
                }
            }
        }

        val setLead: BarDataSet
        val setOther: BarDataSet

        // create a dataset and give it a type
        setOther = BarDataSet(valuesOther, getString(R.string.general_other))
        setOther.setColor(resources.getColor(R.color.tw__composer_red))
        setOther.axisDependency = YAxis.AxisDependency.LEFT
        setOther.a(13f)

        // Both series share the left axis and differ only in label and colour.
        setLead = BarDataSet(valuesLead, getString(R.string.general_leads))
        setLead.setColor(resources.getColor(R.color.main_color))
        setLead.axisDependency = YAxis.AxisDependency.LEFT
        setLead.a(13f)

        val dataSets = ArrayList<BarDataSet>()

        dataSets.add(setLead)
        dataSets.add(setOther)

        // Lead is passed first, so within each group the lead bar comes before the other bar.
        val data = BarData(setLead, setOther)
        data.setValueFormatter(CountValueFormatter())
        data.a(0.45f)
        // Rearranges the two series into side-by-side pairs starting at x = 0, with 0.06 between
        // groups and 0.02 between the bars of a pair.
        data.groupBars(0f, 0.06f, 0.02f)
        // Data is assigned only after grouping, so the chart receives the grouped positions.
        this.view!!.findViewById<BarChart>(ViewIds.bc).data = data
        this.view!!.findViewById<BarChart>(ViewIds.bc).a(2000, Easing.EasingOption.EaseOutBack)
    }

    //endregion

    //region : Classes

    class VideoLeadStatListTypeToken : TypeToken<ArrayList<VideoCampaignStat>>()

    //endregion

}
