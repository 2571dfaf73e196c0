// Stand-in for MPAndroidChart's ColorTemplate: a few plain colour sets for slices and bars.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /**
     * Each set here holds three colours; the library's sets hold five different ones.
     */
    public static final int[] VORDIPLOM_COLORS = { Color.rgb(255, 204, 153), Color.rgb(204, 255, 153), Color.rgb(153, 204, 255) };
    public static final int[] JOYFUL_COLORS = { Color.rgb(255, 102, 102), Color.rgb(255, 178, 102), Color.rgb(255, 255, 102) };
    public static final int[] COLORFUL_COLORS = { Color.rgb(204, 0, 0), Color.rgb(0, 153, 0), Color.rgb(0, 102, 204) };
    public static final int[] LIBERTY_COLORS = { Color.rgb(153, 204, 204), Color.rgb(102, 153, 153), Color.rgb(51, 102, 102) };
    public static final int[] PASTEL_COLORS = { Color.rgb(204, 153, 204), Color.rgb(153, 153, 204), Color.rgb(204, 204, 153) };

    /** Android's holo blue (#33B5E5). */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
