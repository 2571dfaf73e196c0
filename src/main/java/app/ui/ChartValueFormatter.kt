/*
 * Renders chart value labels as whole numbers with thousands grouping.
 */
package app.ui

import java.text.DecimalFormat

import com.github.mikephil.charting.data.Entry

import com.github.mikephil.charting.formatter.IValueFormatter

import com.github.mikephil.charting.utils.ViewPortHandler

class ChartValueFormatter : IValueFormatter {
    lateinit var mFormat: DecimalFormat

    init {
        // Zero fraction digits: 1234567.6 prints as "1,234,568" with half-even rounding and the
        // default locale's grouping separator.
        mFormat = DecimalFormat("###,###,##0")
    }

    override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
        return mFormat.format(value)
    }
}
