/*
 * Draws a shape on a canvas at a point and scale, and reports its size.
 */
package ui.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface ShapeRenderer {
    void draw(Canvas canvas, PointF point, float scale, Paint paint);
    int getSize();
}
