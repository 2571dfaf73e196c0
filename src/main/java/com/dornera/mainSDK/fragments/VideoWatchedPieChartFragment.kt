/*
 * Shows video view counts as a pie chart, built from JSON passed in the fragment arguments.
 * onCreate parses the stats. onViewCreated styles the chart and then calls sortVideos, which
 * merges stats by name, folds videos under 3% of all views into one "other" slice, sorts the
 * slices largest first and hands them to refreshData to build and animate the chart data.
 * videoStats keeps the parsed input, while videos is rebuilt on every sort and is the list that
 * gets drawn. The chart is looked up from the view on each use, so sorting and drawing both need
 * the view to exist.
 */
package com.dornera.mainSDK.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.models.stats.VideoCampaignStat

class VideoWatchedPieChartFragment : SMFragment() {

    /**
     * Parsed input, which may repeat a name across several entries; it stays empty when the
     * argument is missing.
     */
    var videoStats = ArrayList<VideoCampaignStat>()
    /**
     * The drawn list, cleared and rebuilt by sortVideos from new objects, so adding view counts
     * here never changes the entries in videoStats.
     */
    var videos = ArrayList<VideoCampaignStat>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            if (containsKey("videoStats")) {
                // The anonymous TypeToken subclass carries the full generic list type, which Gson
                // needs so that it builds VideoCampaignStat items.
                videoStats = Gson().fromJson<ArrayList<VideoCampaignStat>>(getString("videoStats"), object : TypeToken<ArrayList<VideoCampaignStat>>() {}.type)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_video_watched_pie_chart, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.videostats_videoswatched), true, true)

        // Slice values are shown as shares of the whole, which pairs with the PercentFormatter set
        // in refreshData.
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).setUsePercentValues(true)
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).description.setEnabled(false)

        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).dragDecelerationFrictionCoef = 0.95f
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).isDrawHoleEnabled = true
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).setHoleColor(Color.WHITE)

        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).setTransparentCircleColor(Color.WHITE)
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).setTransparentCircleAlpha(110)

        // Both radii are percentages of the chart radius, which leaves a 3-point translucent ring
        // around the white hole.
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).holeRadius = 58f
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).transparentCircleRadius = 61f

        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).setDrawCenterText(false)

        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).rotationAngle = 0f
        // enable rotation of the chart by touch
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).isRotationEnabled = true
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).isHighlightPerTapEnabled = true

        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).setEntryLabelColor(Color.BLACK)
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).setEntryLabelTextSize(12f)

        val l = requireView().findViewById<PieChart>(AppResources.ViewIds.pc).legend
        l.setWordWrapEnabled(true)
        l.setFormSize(7f)
        l.setXEntrySpace(0f)
        l.setXOffset(0f)
        l.setTextSize(12f)

        // Runs last because sorting ends in refreshData, which fills the chart configured above.
        sortVideos()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        if (id == android.R.id.home) {
            // The cast expects the host activity to be MainActivity; the item still reaches super
            // afterwards.
            activity?.let {
                (it as MainActivity).popBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun refreshData() {

        val entries = ArrayList<PieEntry>()


        // With more than ten slices the names on the slices are turned off to avoid crowding.
        if (videos.size > 10)
            requireView().findViewById<PieChart>(AppResources.ViewIds.pc).setDrawEntryLabels(false)

        // NOTE: The order of the entries when being added to the entries array determines their position around the center of
        // the chart.
        videos.indices.forEach {
            val video = videos[it]
            // A null name becomes an empty label. Names over 12 characters keep their first 11
            // characters plus an ellipsis, so a 15-character name is shown as 11 characters
            // followed by "..." (14 in all).
            var videoName = video.name?: ""
            if (videoName.length > 12)
                videoName = "${videoName.substring(0, 11)}..."
            entries.add(
                PieEntry(
                    video.viewCount.toFloat(),
                    videoName
                ))
        }

        val dataSet = PieDataSet(entries, "")
        dataSet.setDrawIcons(false)

        dataSet.setSliceSpace(3f)
        dataSet.setIconsOffset(MPPointF(0f, 40f))
        dataSet.setSelectionShift(5f)

        // add a lot of colors

        val colors = ArrayList<Int>()

        // The palettes are joined into one list and slices take colours by position in it; the
        // library repeats the list when there are more slices than colours.
        for (c in ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c)

        for (c in ColorTemplate.JOYFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.COLORFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.LIBERTY_COLORS)
            colors.add(c)

        for (c in ColorTemplate.PASTEL_COLORS)
            colors.add(c)

        colors.add(ColorTemplate.getHoloBlue())

        dataSet.setColors(colors)

        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(11f)
        data.setValueTextColor(Color.BLACK)
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).data = data

        // Clears any highlight left over from an earlier dataset before redrawing.
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).highlightValues(null)

        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).invalidate()

        // Animates the slices in over 1400 ms.
        requireView().findViewById<PieChart>(AppResources.ViewIds.pc).animateY(1400, Easing.EasingOption.EaseInOutQuart)
    }

    /**
     * Example: stats A 50, B 30, A 15, C 2 and D 1 give a total of 98 and merge into A 65, B 30, C
     * 2 and D 1. C (2.0%) and D (1.0%) fall under 3% and form an "other" slice of 3, so the chart
     * draws A 65, B 30 and other 3.
     */
    fun sortVideos() {
        videos.clear()

        // Sum of every raw entry, including repeated names, used as the base for the 3% cut.
        var totalViews = 0
        videoStats.forEach { stat ->
            totalViews += stat.viewCount
            var countMatch = false
            // Names in videos are unique by construction, so at most one entry matches. Names
            // compare with ==, so two null names merge.
            videos.forEach { video ->
                if (stat.name == video.name) {
                    countMatch = true

                    video.viewCount += stat.viewCount
                }
            }
            if (!countMatch)
                // Copies the stat instead of reusing it, so later merges leave videoStats
                // unchanged.
                videos.add(VideoCampaignStat().apply { name = stat.name; viewCount = stat.viewCount })
        }

        val filteredVideos = ArrayList<VideoCampaignStat>()
        var otherVideos = VideoCampaignStat()
        otherVideos.name = getString(R.string.general_other)
        otherVideos.viewCount = 0

        videos.forEach { video ->
            val percent = video.viewCount.toFloat() / totalViews.toFloat() * 100f
            if (percent < 3) {
                otherVideos.viewCount += video.viewCount
            }
            else {
                filteredVideos.add(video)
            }
        }

        // The "other" slice is added only when it holds views, so no empty slice is drawn.
        if (otherVideos.viewCount > 0)
            filteredVideos.add(otherVideos)

        // The swapped arguments to compareValues sort by view count in descending order; the
        // "other" slice is placed by its count like any other slice.
        filteredVideos.sortWith(Comparator { videoOne, videoTwo ->
            compareValues(videoTwo.viewCount, videoOne.viewCount)
        })

        // Replaces the contents in place instead of assigning a new list to videos.
        videos.clear()
        videos.addAll(filteredVideos)

        refreshData()
    }
}
