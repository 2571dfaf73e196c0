/*
 * Draws a grouped bar chart comparing two entry sets per language. onViewCreated logs the screen,
 * gets the view model and observes its stats. Each emission calls setupChart, which sets up the
 * chart's look and axes, then loadChartData. loadChartData asks the view model to build the data
 * and fills in the chart from the callback's result. The chart is looked up again by
 * ViewIds.barChart on every use, and the view model field must be set before any of this runs.
 */
package com.dornera.mainSDK.ui.fragments.EmailsLanguageChart

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import app.core.ThemeManager2
import app.renmenex.RenmeNexViewModel
import app.ids.ViewIds
import app.ui.ChartValueFormatter
import app.ui.navigateUp
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import ui.BaseFragment

class EmailsLanguageChartFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated and read by loadChartData and by the x-axis label formatter, so
     * neither can run before then.
     */
    private lateinit var renmeNexViewModel: RenmeNexViewModel

    private fun loadChartData() {
        // The callback supplies the group count, the largest value and two entry lists; any
        // exception inside is printed and the chart keeps whatever data it had.
        renmeNexViewModel.buildCultureChart { count, maxValue, languageEntries, anonEntries ->
            try {
                view?.findViewById<BarChart>(ViewIds.barChart)?.xAxis?.setAxisMinimum(0.0f)
                // The x range 0..count gives each language group one unit of width.
                view?.findViewById<BarChart>(ViewIds.barChart)?.xAxis?.setAxisMaximum(count.toFloat())

                // This replaces the fixed maximum of 5 that setupChart sets, so the bars fit the
                // largest value.
                view?.findViewById<BarChart>(ViewIds.barChart)?.axisLeft?.setAxisMaximum(maxValue.toFloat())

                val barDataSet: com.github.mikephil.charting.data.BarDataSet
                val barDataSet2: com.github.mikephil.charting.data.BarDataSet

                barDataSet = com.github.mikephil.charting.data.BarDataSet(anonEntries, getString(R.string.renmenex_emailsbylanguage))
                // The host activity is used as the context to resolve the color resource.
                var context = activity as MainNavActivity
                barDataSet.setColor(ContextCompat.getColor(context, R.color.menu_text), 1000)
                barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT)
                barDataSet.setValueTextSize(13f)

                barDataSet2 = com.github.mikephil.charting.data.BarDataSet(languageEntries, getString(R.string.renmenex_emailsbylanguage))
                barDataSet2.setColor(Color.parseColor(ThemeManager2.colors.accent ?: ""), 1000)
                barDataSet2.setAxisDependency(YAxis.AxisDependency.LEFT)
                barDataSet2.setValueTextSize(13f)

                val dataSets = ArrayList<com.github.mikephil.charting.data.BarDataSet>()
                dataSets.add(barDataSet2)
                dataSets.add(barDataSet)

                // Within each group the language set is drawn first and the anonymous set second.
                val barData = com.github.mikephil.charting.data.BarData(barDataSet2, barDataSet)

                barData.setValueFormatter(ChartValueFormatter())
                barData.setDrawValues(false)

                barData.setBarWidth(0.45f)
                // Group width is 2 × (0.45 bar + 0.02 bar space) + 0.06 group space = 1.0, so each
                // group fills exactly one x unit, matching the count-based axis range and
                // granularity 1.
                barData.groupBars(0.0f, 0.06f, 0.02f)

                view?.findViewById<BarChart>(ViewIds.barChart)?.setData(barData)
                view?.findViewById<BarChart>(ViewIds.barChart)?.animateY(2000, Easing.EasingOption.EaseOutBack)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setupChart() {
        view?.findViewById<BarChart>(ViewIds.barChart)?.setDrawBarShadow(false)
        view?.findViewById<BarChart>(ViewIds.barChart)?.setDrawValueAboveBar(true)

        view?.findViewById<BarChart>(ViewIds.barChart)?.description?.setEnabled(false)

        view?.findViewById<BarChart>(ViewIds.barChart)?.setPinchZoom(true)
        // Turning touch off disables all gestures, so the pinch-zoom setting above has no effect
        // while this stays false.
        view?.findViewById<BarChart>(ViewIds.barChart)?.setTouchEnabled(false)

        // Unlike the null-safe lookups above, requireView throws if the fragment has no view.
        val xAxis = requireView().findViewById<BarChart>(ViewIds.barChart).xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawLabels(true)
        xAxis.setGranularity(1f)
        xAxis.setGranularityEnabled(true)
        xAxis.setDrawAxisLine(true)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setLabelRotationAngle(-75f)
        // Labels longer than nine characters are cut down to eight.
        xAxis.setValueFormatter { value, _ ->
            if (value < renmeNexViewModel.getCultureNames().size && value >= 0) {
                val name = renmeNexViewModel.getCultureNames()[value.toInt()]
                if(name.length > 9) {
                    name.substring(0, 8)
                }
                else{
                    name
                }

            } else {
                ""
            }
        }

        val leftAxis = requireView().findViewById<BarChart>(ViewIds.barChart).axisLeft
        leftAxis.setEnabled(true)
        leftAxis.setAxisMinimum(0f)
        // These starting bounds apply only until loadChartData sets the maximum from the data.
        leftAxis.setAxisMaximum(5f)
        leftAxis.setGranularity(5f)

        val rightAxis = requireView().findViewById<BarChart>(ViewIds.barChart).axisRight
        rightAxis.setEnabled(false)

        val mLegend = requireView().findViewById<BarChart>(ViewIds.barChart).legend
        mLegend.setEnabled(false)

        // Data is loaded last, after the axes and formatter are in place.
        loadChartData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_emails_language_chart, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // After navigating up, the call still falls through to the superclass result.
            android.R.id.home -> navigateUp(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logEvent(getString(R.string.renmenex_emailsbylanguage), true, true)
        renmeNexViewModel = ViewModelProviders.of(this).get(RenmeNexViewModel::class.java)

        // Each stats emission rebuilds the chart setup and reloads its data; observing with
        // viewLifecycleOwner stops updates once the view is destroyed.
        renmeNexViewModel.observeStats().observe(viewLifecycleOwner) {
            setupChart()
        }
    }
}
