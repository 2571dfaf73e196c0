// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie and their spacing.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace = 0f;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public float getSliceSpace() { return sliceSpace; }

    /**
     * Stored raw; the library clamps to 0–20 and converts to pixels.
     */
    public void setSliceSpace(float space) { this.sliceSpace = space; }

    public float getSelectionShift() { return selectionShift; }

    public void setSelectionShift(float shift) { this.selectionShift = shift; }
}
