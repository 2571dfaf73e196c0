package chart

import com.github.mikephil.charting.data.Entry

/** One point of a line chart (x slot, count), handed straight to a LineDataSet. */
typealias PointEntry = Entry
