package chart

import com.github.mikephil.charting.data.PieEntry

/** One labelled slice of a pie chart, handed straight to a PieDataSet. */
typealias CountLabel = PieEntry

/** A slice for a whole count. */
fun CountLabel(value: Int, label: String?): CountLabel = PieEntry(value.toFloat(), label)
