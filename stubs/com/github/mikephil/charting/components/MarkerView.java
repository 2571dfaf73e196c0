// Stand-in for MPAndroidChart's MarkerView: a layout-backed pop-up that knows its chart; charts here never show it.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;

public class MarkerView extends RelativeLayout implements IMarker {
    private WeakReference<Chart> chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(Chart chart) { chartView = new WeakReference<>(chart); }

    public Chart getChartView() { return chartView == null ? null : chartView.get(); }

    public MPPointF getOffset() { return new MPPointF(); }

    /**
     * Empty here, whereas the library's version re-measures and lays out the marker for its new
     * content.
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) { }
}
