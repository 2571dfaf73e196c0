// Stand-in for MPAndroidChart's ComponentBase: the enabled flag, offsets, text size and colour every chart part keeps.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float xOffset = 5f;
    private float yOffset = 5f;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public float getXOffset() { return xOffset; }

    public void setXOffset(float offset) { this.xOffset = offset; }

    public float getYOffset() { return yOffset; }

    public void setYOffset(float offset) { this.yOffset = offset; }

    public float getTextSize() { return textSize; }

    /**
     * Stored as given; the library clamps the size to 6-24 dp and converts it to pixels.
     */
    public void setTextSize(float size) { this.textSize = size; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int color) { this.textColor = color; }
}
