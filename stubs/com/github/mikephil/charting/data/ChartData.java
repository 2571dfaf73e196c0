// Stand-in for MPAndroidChart's ChartData: keeps the data sets of a chart and passes value styling on to each.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected final List<T> dataSets;
    private boolean highlightEnabled = true;

    @SafeVarargs
    public ChartData(T... sets) {
        this(new ArrayList<>(Arrays.asList(sets)));
    }

    public ChartData(List<T> sets) {
        this.dataSets = sets != null ? sets : new ArrayList<T>();
    }

    public List<T> getDataSets() { return dataSets; }

    public int getDataSetCount() { return dataSets.size(); }

    public T getDataSetByIndex(int index) { return dataSets.get(index); }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntryCount();
        return count;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        for (T set : dataSets) set.setValueFormatter(formatter);
    }

    public void setValueTextSize(float size) {
        for (T set : dataSets) set.setValueTextSize(size);
    }

    public void setValueTextColor(int color) {
        for (T set : dataSets) set.setValueTextColor(color);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets) set.setDrawValues(enabled);
    }

    /**
     * Reads this stub's own flag; the library answers true only while every data set has
     * highlighting on, so a set switched off by itself reads differently.
     */
    public boolean isHighlightEnabled() { return highlightEnabled; }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        for (T set : dataSets) set.setHighlightEnabled(enabled);
    }

    /** Nothing is cached from the entries, so there is nothing to recompute. */
    public void notifyDataChanged() { }

    /** Empties every data set and drops them. */
    public void clearValues() {
        for (T set : dataSets) set.clear();
        dataSets.clear();
    }
}
