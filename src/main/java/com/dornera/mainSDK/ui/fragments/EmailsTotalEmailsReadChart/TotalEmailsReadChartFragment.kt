/*
 * Shows a line chart of the running count of emails read. Each emission from the view model's
 * stats reconfigures the chart, including the axes, legend, marker and x-axis labels. It then asks
 * the view model to build date entries, and the callback styles a data set with the theme accent
 * fill and pushes it into the chart. X-axis labels are read by index from the view model's date
 * labels. The chart is looked up by id at every step instead of being kept in a field, and
 * null-safe calls skip each step when there is no view.
 */
package com.dornera.mainSDK.ui.fragments.EmailsTotalEmailsReadChart

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import ui.BaseFragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.Utils
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.ui.components.GraphMarkerView
import app.renmenex.RenmeNexViewModel
import app.ui.ChartValueFormatter
import app.ui.navigateUp
import app.ids.ViewIds
import app.core.ThemeManager2

class TotalEmailsReadChartFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated. loadRenmeNex and getXAxisLabel both read it, so they must not run
     * before that.
     */
    private lateinit var renmeNexViewModel: RenmeNexViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_total_emails_read_chart, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The home (up) item navigates up and then still returns the superclass result. Other items go
     * only to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                navigateUp(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        renmeNexViewModel = ViewModelProviders.of(this).get(RenmeNexViewModel::class.java)

        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed. The
        // emission only triggers a rebuild; the stats value is passed on but not used.
        renmeNexViewModel.observeStats().observe(viewLifecycleOwner) { stats ->
            onRenmeNexChanged(stats)
        }
    }

    private fun loadRenmeNex() {
        // The callback gets the total count, the largest value and the chart entries. The
        // left-axis maximum is raised to that largest value, replacing the starting 50 set in
        // configureChart.
        renmeNexViewModel.buildDateEntries { totalCount, maxValue, entries ->
            val lineRunsToDateDataSet: LineDataSet
            val sdkInt: Int
            try {
                view?.findViewById<LineChart>(ViewIds.emailsReadChart)?.axisLeft?.setAxisMaximum(maxValue.toFloat())

                // The legend label puts the total in front of the string; for example, a total of
                // 12 gives "12 " followed by the string resource.
                lineRunsToDateDataSet = LineDataSet(entries, "$totalCount ${getString(R.string.renmenex_totalemailsread)}")
                lineRunsToDateDataSet.setDrawIcons(false)
                lineRunsToDateDataSet.setColor(Color.BLACK)
                lineRunsToDateDataSet.setCircleColor(Color.BLACK)
                lineRunsToDateDataSet.setLineWidth(1f)
                lineRunsToDateDataSet.setCircleRadius(3f)
                lineRunsToDateDataSet.setDrawCircleHole(false)
                lineRunsToDateDataSet.setFillAlpha(1)
                lineRunsToDateDataSet.setValueTextSize(13F)
                lineRunsToDateDataSet.setDrawFilled(true)
                lineRunsToDateDataSet.setFormLineWidth(1f)
                lineRunsToDateDataSet.setFormSize(15f)
                // Read inside the try so that it is definitely assigned before the version branch
                // below.
                sdkInt = Utils.getSDKInt()
            } catch (e: Exception) {
                e.printStackTrace()
                return@buildDateEntries
            }

            // A failed fill setup is only logged; the chart data is still applied below
            if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Both gradient stops use the same accent colour, so the fill is a flat accent
                // colour drawn as a drawable. If parsing throws, the data set keeps its default
                // fill.
                try {
                    val gradientColors = arrayOf(
                        Color.parseColor(ThemeManager2.getColors().accent ?: ""),
                        Color.parseColor(ThemeManager2.getColors().accent ?: "")
                    ).toIntArray()
                    lineRunsToDateDataSet.setFillDrawable(GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gradientColors))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // On lower API levels a plain fill colour is set instead of a drawable.
                try {
                    lineRunsToDateDataSet.setFillColor(Color.parseColor(ThemeManager2.getColors().accent ?: ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            try {
                val data = LineData(lineRunsToDateDataSet)
                data.setValueFormatter(ChartValueFormatter())
                // Values are not drawn on the points, so the formatter set above only takes effect
                // if value drawing is turned on.
                data.setDrawValues(false)
                val chart = view?.findViewById<LineChart>(ViewIds.emailsReadChart)
                chart?.data = data
                // Recomputes the chart's ranges after the data swap; invalidate then redraws it.
                chart?.notifyDataSetChanged()
                chart?.invalidate()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The stats argument is ignored. Every emission rebuilds the whole chart setup and reloads the
     * entries.
     */
    private fun onRenmeNexChanged(stats: List<*>?) {
        configureChart()
    }

    /**
     * Sets the fixed chart options first and calls loadRenmeNex last, so the loaded maximum
     * overrides the 50 set here.
     */
    private fun configureChart() {
        view?.findViewById<LineChart>(ViewIds.emailsReadChart)?.description?.setEnabled(false)
        view?.findViewById<LineChart>(ViewIds.emailsReadChart)?.axisRight?.setEnabled(false)
        view?.findViewById<LineChart>(ViewIds.emailsReadChart)?.setPinchZoom(false)
        view?.findViewById<LineChart>(ViewIds.emailsReadChart)?.setScaleEnabled(false)
        view?.findViewById<LineChart>(ViewIds.emailsReadChart)?.legend?.setEnabled(true)
        view?.findViewById<LineChart>(ViewIds.emailsReadChart)?.legend?.setForm(Legend.LegendForm.LINE)

        view?.findViewById<LineChart>(ViewIds.emailsReadChart)?.setExtraRightOffset(32f)
        // Because configureChart runs on every emission, the 1.5-second x animation replays each
        // time the stats change.
        view?.findViewById<LineChart>(ViewIds.emailsReadChart)?.animateX(1500)

        val mv = GraphMarkerView(context, R.layout.graph_marker_view)
        // The marker is bound to the chart so it can place itself relative to the chart view.
        mv.setChartView(view?.findViewById<LineChart>(ViewIds.emailsReadChart))
        view?.findViewById<LineChart>(ViewIds.emailsReadChart)?.marker = mv

        val xAxis = view?.findViewById<LineChart>(ViewIds.emailsReadChart)?.xAxis
        xAxis?.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis?.setTextSize(12F)
        xAxis?.setLabelRotationAngle(-75f)
        // With the minimum at 0 and granularity on, labels tend to fall on whole indices, which is
        // how getXAxisLabel maps them to dates.
        xAxis?.setAxisMinimum(0f)
        xAxis?.setGranularityEnabled(true)
        xAxis?.setValueFormatter { value, axis -> getXAxisLabel(value, axis) }

        val leftAxis = view?.findViewById<LineChart>(ViewIds.emailsReadChart)?.axisLeft
        // This 50 is only a starting value; loadRenmeNex replaces it with the loaded maximum
        // once its callback runs.
        leftAxis?.setAxisMaximum(50f)
        leftAxis?.setAxisMinimum(0f)
        leftAxis?.setGranularity(5f)
        leftAxis?.setTextSize(12F)

        loadRenmeNex()
    }

    /**
     * Truncates the axis value to an index into the date labels. For example, with 5 labels, 4.9
     * gives label 4, while 5.0 or -1 gives an empty label, as does an empty label list.
     */
    private fun getXAxisLabel(value: Float, axis: AxisBase): String {
        return if (renmeNexViewModel.getDateLabels().isNotEmpty()) {
            if (value < renmeNexViewModel.getDateLabels().size && value >= 0f) {
                renmeNexViewModel.getDateLabels()[value.toInt()]
            } else {
                ""
            }
        } else {
            ""
        }
    }
}
