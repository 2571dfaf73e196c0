// Stand-in for MPAndroidChart's BarData: the bar data sets of a bar chart, their bar width and grouping.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(IBarDataSet... sets) {
        super(sets);
    }

    public BarData(List<? extends IBarDataSet> sets) {
        super(new ArrayList<IBarDataSet>(sets));
    }

    public float getBarWidth() { return barWidth; }

    public void setBarWidth(float width) { this.barWidth = width; }

    /** Width one group of bars (one bar per data set) takes on the x axis. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return dataSets.size() * (barWidth + barSpace) + groupSpace;
    }

    /**
     * Places the n-th bar of every data set side by side: group n starts at fromX + n * group
     * width, and each bar's x is its centre inside the group.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // With fewer than two data sets this still places the bars, whereas the library throws a
        // RuntimeException.
        float groupWidth = getGroupWidth(groupSpace, barSpace);
        for (int set = 0; set < dataSets.size(); set++) {
            List<BarEntry> values = dataSets.get(set).getValues();
            for (int i = 0; i < values.size(); i++) {
                float groupStart = fromX + i * groupWidth + groupSpace / 2f;
                values.get(i).setX(groupStart + set * (barWidth + barSpace) + barSpace / 2f + barWidth / 2f);
            }
        }
    }
}
