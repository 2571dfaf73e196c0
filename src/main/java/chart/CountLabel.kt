package chart

import com.github.mikephil.charting.data.PieEntry

/** One labelled slice of a pie chart, handed straight to a PieDataSet. */
class CountLabel(value: Float, label: String?) : PieEntry(value, label) {
    constructor(value: Int, label: String?) : this(value.toFloat(), label)
}
