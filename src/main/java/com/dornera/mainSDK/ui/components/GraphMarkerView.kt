/*
 * Positions the marker with getOffset, shifting it left by half its width and up by its full
 * height so it sits centred above the point; refreshContent fills the text before the chart lays
 * the marker out.
 */
package com.dornera.mainSDK.ui.components

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.jeunesseglobal.JMobile.R

/**
 * The pop-up a chart shows over a tapped point: the point's count, centred above it. The layout
 * passed in must hold a TextView with the id tvContent.
 */
class GraphMarkerView(context: Context?, layoutResource: Int) : MarkerView(context, layoutResource) {

    private val contentText: TextView? = findViewById(R.id.tvContent)

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // The y value is truncated, not rounded, so 4.9 shows as 4; a null entry clears the text.
        contentText?.text = e?.y?.toInt()?.toString() ?: ""
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF = MPPointF(-(width / 2f), -height.toFloat())
}
