/*
 * Draws a circle centred on the given point, its radius multiplied by the scale.
 */
package ui.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class CircleRenderer implements ShapeRenderer {

    private float radius;

    public CircleRenderer(float radius) {
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, PointF point, float scale, Paint paint) {
        canvas.drawCircle(point.x, point.y, radius * scale, paint);
    }

    @Override
    public int getSize() {
        // Truncates before doubling and ignores scale: radius 2.7 gives 2 * 2 = 4.
        return (int) radius * 2;
    }
}
