package chart

import com.github.mikephil.charting.data.BarEntry

/** One bar of a bar chart (x slot, count), handed straight to a BarDataSet. */
typealias ChartEntry = BarEntry
