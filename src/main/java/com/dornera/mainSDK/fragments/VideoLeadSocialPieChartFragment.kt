/*
 * Loads a JSON list of video campaign stats from the fragment arguments and shows how total views
 * split between lead views and social media views as a two-slice donut chart. onCreate fills
 * videoStats. onViewCreated styles the chart and its legend, then calls refreshData, which sums
 * viewCount into the two buckets and binds the result to the chart. refreshData looks the chart up
 * through this.view!!, so it can run only while the fragment's view exists.
 */
package com.dornera.mainSDK.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.models.stats.VideoCampaignStat

class VideoLeadSocialPieChartFragment : SMFragment() {

    /**
     * Stays empty when the "videoStats" argument is absent, and refreshData then draws two
     * zero-valued slices.
     */
    var videoStats = ArrayList<VideoCampaignStat>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { it ->
            if (it.containsKey("videoStats")) {
                val json = it.getString("videoStats")
                // The anonymous TypeToken subclass keeps the full ArrayList<VideoCampaignStat>
                // type at runtime, so Gson builds VideoCampaignStat elements.
                val type = object : TypeToken<ArrayList<VideoCampaignStat>>() {}.type
                videoStats = Gson().fromJson(json, type)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video_lead_social_pie_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup action bar
        setActionBar(getString(R.string.videostats_socialmediaviews), true, true)

        // Basic setup
        val pc = this.view!!.findViewById<PieChart>(AppResources.ViewIds.pc)
        // Slices are labelled as shares of the total; for example, 30 lead views and 70 social
        // views show as 30% and 70% through the PercentFormatter set in refreshData.
        pc.setUsePercentValues(true)
        pc.description.isEnabled = false
        pc.setDragDecelerationFrictionCoef(0.95F)

        pc.isDrawHoleEnabled = true
        pc.setHoleColor(Color.WHITE)

        pc.setTransparentCircleColor(Color.WHITE)
        pc.setTransparentCircleAlpha(110)

        // Both radii are percentages of the chart radius, so the translucent ring spans only the
        // band from 58 to 61 around the hole.
        pc.holeRadius = 58F
        pc.transparentCircleRadius = 61F

        pc.setDrawCenterText(false)

        pc.rotationAngle = 0F
        pc.isRotationEnabled = true
        pc.isHighlightPerTapEnabled = true

        // Legend
        val l = pc.legend
        l.setWordWrapEnabled(true)
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.orientation = Legend.LegendOrientation.VERTICAL
        l.setFormSize(7F)
        l.setXEntrySpace(0F)
        l.setXOffset(0F)
        l.setTextSize(12F)


        pc.setEntryLabelColor(Color.BLACK)
        pc.setEntryLabelTextSize(14F)
        // Runs last so the data is drawn with the styling above already applied.
        refreshData()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle clicking on actionbar icons
        if (item?.itemId == android.R.id.home) {
            // The cast requires the host activity to be a MainActivity.
            activity?.let {
                (it as MainActivity).popBack()
            }
        }
        // The base result is returned even after the home item has popped the back stack.
        return super.onOptionsItemSelected(item)
    }

    fun refreshData() {
        var leadCount = 0
        var socialCount = 0
        for (videoStat in videoStats) {
            val lead = videoStat.lead
            // Views count as lead views only when the stat has a lead with a non-null firstName; a
            // missing lead and a lead without a first name both go to social. For example,
            // viewCount 4 with a named lead and 6 without one gives leadCount 4 and socialCount 6.
            if (lead?.firstName == null) {
                socialCount += videoStat.viewCount
            } else {
                leadCount += videoStat.viewCount
            }
        }

        val entries = ArrayList<PieEntry>()
        entries.add(PieEntry(leadCount.toFloat(), getString(R.string.general_lead)))
        entries.add(PieEntry(socialCount.toFloat(), getString(R.string.general_socialmedia)))
        // The label is empty because the legend lists the entry labels, not the set name.
        val dataSet = PieDataSet(entries, "")

        dataSet.setDrawIcons(false)
        dataSet.setSliceSpace(3F)
        dataSet.iconsOffset = MPPointF(0F, 40F)
        dataSet.setSelectionShift(5F)

        // add a lot of colors
        val colors = ArrayList<Int>()
        // Only the first two colours in this list are shown, because there are exactly two
        // entries.
        for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
        for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
        for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
        colors.add(ColorTemplate.getHoloBlue())
        dataSet.setColors(colors)
        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(14F)
        data.setValueTextColor(Color.BLACK)
        // this.view!! throws if refreshData is called before the view is created or after it is
        // destroyed.
        val pc = this.view!!.findViewById<PieChart>(AppResources.ViewIds.pc)
        pc.data = data

        // Clears any slice highlighted under the previous data; the chart then redraws and
        // animates in over 1400 ms.
        pc.highlightValues(null)
        pc.invalidate()
        pc.animateY(1400, Easing.EasingOption.EaseInOutQuart)
    }
}
