package app.ui

import java.text.DecimalFormat

import p2.k_2

import q2.f_2

import w2.j_2

class ChartValueFormatter : f_2 {
    lateinit var mFormat: DecimalFormat

    init {
        // Groups thousands and drops decimals, so 1234567.8 is formatted as "1,234,568".
        mFormat = DecimalFormat("###,###,##0")
    }

    /**
     * Only the value is used; entry, data set index and viewport handler are ignored.
     */
    override fun b(value: Float, entry: k_2?, dataSetIndex: Int, viewPortHandler: j_2?): String {
        return mFormat.format(value)
    }
}
