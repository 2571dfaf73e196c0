/*
 * Both helpers copy the values into floats, map them through the Matrix and write the results back
 * into the caller's objects, casting to int so fractions are dropped toward zero.
 */
package geometry;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Maps rectangles and points through a matrix, in place.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /**
     * The rectangle becomes the bounds of the mapped rectangle, truncated to whole pixels.
     */
    public static void transformRect(Rect rect, Matrix matrix) {
        RectF mapped = new RectF(rect);
        matrix.mapRect(mapped);
        // The casts truncate toward zero: a mapped left of -0.5 and right of 10.7 become 0 and 10.
        rect.set((int) mapped.left, (int) mapped.top, (int) mapped.right, (int) mapped.bottom);
    }

    public static void transformPoints(Point[] points, Matrix matrix) {
        // Matrix.mapPoints works on a flat x,y array, so point i sits at indices 2i and 2i+1.
        float[] coordinates = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            coordinates[i * 2] = points[i].x;
            coordinates[i * 2 + 1] = points[i].y;
        }
        matrix.mapPoints(coordinates);
        for (int i = 0; i < points.length; i++) {
            points[i].set((int) coordinates[i * 2], (int) coordinates[i * 2 + 1]);
        }
    }
}
