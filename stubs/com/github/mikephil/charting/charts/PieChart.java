// Stand-in for MPAndroidChart's PieChart: keeps its pie data and hole, label and rotation settings, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues = false;
    private boolean drawHoleEnabled = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public boolean isUsePercentValuesEnabled() { return usePercentValues; }

    public void setUsePercentValues(boolean enabled) { this.usePercentValues = enabled; }

    public boolean isDrawHoleEnabled() { return drawHoleEnabled; }

    public void setDrawHoleEnabled(boolean enabled) { this.drawHoleEnabled = enabled; }

    public int getHoleColor() { return holeColor; }

    public void setHoleColor(int color) { this.holeColor = color; }

    public int getTransparentCircleColor() { return transparentCircleColor; }

    public void setTransparentCircleColor(int color) { this.transparentCircleColor = color; }

    public int getTransparentCircleAlpha() { return transparentCircleAlpha; }

    public void setTransparentCircleAlpha(int alpha) { this.transparentCircleAlpha = alpha; }

    public float getHoleRadius() { return holeRadius; }

    public void setHoleRadius(float percent) { this.holeRadius = percent; }

    public float getTransparentCircleRadius() { return transparentCircleRadius; }

    public void setTransparentCircleRadius(float percent) { this.transparentCircleRadius = percent; }

    public boolean isDrawCenterTextEnabled() { return drawCenterText; }

    public void setDrawCenterText(boolean enabled) { this.drawCenterText = enabled; }

    public boolean isDrawEntryLabelsEnabled() { return drawEntryLabels; }

    public void setDrawEntryLabels(boolean enabled) { this.drawEntryLabels = enabled; }

    public int getEntryLabelColor() { return entryLabelColor; }

    public void setEntryLabelColor(int color) { this.entryLabelColor = color; }

    public float getEntryLabelTextSize() { return entryLabelTextSize; }

    /**
     * Stored as given; the library converts the size from dp to pixels.
     */
    public void setEntryLabelTextSize(float size) { this.entryLabelTextSize = size; }

    public float getRotationAngle() { return rotationAngle; }

    /**
     * Stored as given; the library normalizes the angle into 0 to 360 degrees, so 450 reads back
     * as 90 there but as 450 here.
     */
    public void setRotationAngle(float angle) { this.rotationAngle = angle; }

    public boolean isRotationEnabled() { return rotationEnabled; }

    public void setRotationEnabled(boolean enabled) { this.rotationEnabled = enabled; }
}
