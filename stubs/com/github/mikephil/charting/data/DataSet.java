// Stand-in for MPAndroidChart's DataSet: keeps its entries, label and the styling set on it; draws nothing.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> values;
    private String label;
    private List<Integer> colors = new ArrayList<>();
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private IValueFormatter valueFormatter;
    private float valueTextSize = 17f;
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private boolean highlightEnabled = true;
    private MPPointF iconsOffset = new MPPointF();

    public DataSet(List<T> values, String label) {
        this.values = values != null ? values : new ArrayList<T>();
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    @Override public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    @Override public List<T> getValues() { return values; }

    @Override public int getEntryCount() { return values.size(); }

    /**
     * Only empties the list; the library's clear() also recomputes the set's minimum and maximum,
     * which this stub does not track.
     */
    @Override public void clear() { values.clear(); }

    public List<Integer> getColors() { return colors; }

    public void setColors(List<Integer> colors) { this.colors = colors; }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    /** The colour with its alpha replaced (0-255; larger values are clamped). */
    public void setColor(int color, int alpha) {
        // The clamp belongs to this stub; the library passes alpha to Color.argb unchecked.
        int a = Math.max(0, Math.min(255, alpha));
        setColor(Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * With no colours this stub gives black, whereas the library reads index 0 and throws on an
     * empty list.
     */
    public int getColor() { return colors.isEmpty() ? Color.BLACK : colors.get(0); }

    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { this.axisDependency = dependency; }

    public IValueFormatter getValueFormatter() { return valueFormatter; }

    @Override public void setValueFormatter(IValueFormatter formatter) { this.valueFormatter = formatter; }

    public float getValueTextSize() { return valueTextSize; }

    @Override public void setValueTextSize(float size) { this.valueTextSize = size; }

    public int getValueTextColor() { return valueTextColor; }

    @Override public void setValueTextColor(int color) { this.valueTextColor = color; }

    public boolean isDrawValuesEnabled() { return drawValues; }

    @Override public void setDrawValues(boolean enabled) { this.drawValues = enabled; }

    public boolean isDrawIconsEnabled() { return drawIcons; }

    public void setDrawIcons(boolean enabled) { this.drawIcons = enabled; }

    public boolean isHighlightEnabled() { return highlightEnabled; }

    @Override public void setHighlightEnabled(boolean enabled) { this.highlightEnabled = enabled; }

    public MPPointF getIconsOffset() { return iconsOffset; }

    public void setIconsOffset(MPPointF offset) { this.iconsOffset = offset; }
}
