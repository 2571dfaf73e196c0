// Stand-in for Spotlight's Shape: the outline a tutorial target would be lit with.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {
    void draw(Canvas canvas, PointF point, float value, Paint paint);

    int getHeight();
}
