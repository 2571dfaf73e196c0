/*
 * Paints soft shadows for the corners and straight edges of a shape. It uses a radial gradient for
 * each corner and a linear gradient for each edge, and each is drawn under a caller-supplied
 * matrix. Three shadow colours derived from one base colour feed both gradients. The stop and
 * colour arrays are static and rewritten on every draw call, and both drawing methods change the
 * RectF they are given.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import colors.ColorAlpha;

/**
 * A class that handles drawing the shadow on the corners and edges of a shape.
 */
public class ShadowDrawable {

    /**
     * Shared by all instances; entries 1 and 2 are overwritten on each drawCorner call to match
     * that corner's shadow width.
     */
    private static final float[] radialStops = new float[] {0.f, 0.f, 0.5f, 1.f};
    private static final int[] radialColors = new int[4];

    private static final float[] linearStops = new float[] {0.f, 0.5f, 1.f};
    private static final int[] linearColors = new int[3];

    private final Path cornerPath = new Path();
    /**
     * Derived by setBaseColor and read when each gradient is built, so a new base colour takes
     * effect on the next draw.
     */
    private int startShadowColor;
    private int midShadowColor;
    private int endShadowColor;

    private Paint clipPaint = new Paint();
    private final Paint fillPaint;
    private final Paint cornerPaint;
    private final Paint edgePaint;

    public ShadowDrawable() {
        this(Color.BLACK);
    }

    public ShadowDrawable(int baseColor) {
        fillPaint = new Paint();
        setBaseColor(baseColor);
        // This paint has a fully transparent colour.
        clipPaint.setColor(0x00000000);
        cornerPaint = new Paint(Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);
        edgePaint = new Paint(cornerPaint);
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF bounds, int shadowSize,
            float startAngle, float sweepAngle) {
        // A negative sweep gives the inverse case: the colours run in reverse, the bounds are not
        // grown, and no wedge is clipped out.
        boolean inverse = sweepAngle < 0.0F;
        Path bite = cornerPath;
        if (inverse) {
            radialColors[0] = 0;
            radialColors[1] = endShadowColor;
            radialColors[2] = midShadowColor;
            radialColors[3] = startShadowColor;
        } else {
            // The wedge from the centre along the arc of the original bounds is recorded before
            // the bounds are grown, so it can be clipped away and only the outer ring is shaded.
            bite.rewind();
            bite.moveTo(bounds.centerX(), bounds.centerY());
            bite.arcTo(bounds, startAngle, sweepAngle);
            bite.close();
            // Grows the caller's RectF outward by shadowSize on every side.
            bounds.inset(-(float) shadowSize, -(float) shadowSize);
            radialColors[0] = 0;
            radialColors[1] = startShadowColor;
            radialColors[2] = midShadowColor;
            radialColors[3] = endShadowColor;
        }

        float widthRadius = bounds.width() / 2.0F;
        // A zero or negative width returns before any paint is set or anything is drawn.
        if (widthRadius <= 0.0F) {
            return;
        }

        // For example, a 20-wide corner with shadowSize 10 grows to width 40, so the radius is 20.
        // That makes lastStop 1 - 10/20 = 0.5 and the middle stop 0.5 + 0.25 = 0.75, so the
        // gradient runs start to mid to end across the outer half of the radius.
        float lastStop = (1.0F - (float) shadowSize / widthRadius);
        radialStops[1] = lastStop;
        radialStops[2] = (lastStop + (1.0F - lastStop) / 2.0F);

        cornerPaint.setShader(new RadialGradient(bounds.centerX(), bounds.centerY(), widthRadius,
                radialColors, radialStops, Shader.TileMode.CLAMP));

        // The matrix is applied between save and restore, so the canvas transform and clip are
        // back as they were after the call.
        canvas.save();
        canvas.concat(matrix);
        if (!inverse) {
            canvas.clipPath(bite, Region.Op.DIFFERENCE);
            canvas.drawPath(bite, clipPaint);
        }
        canvas.drawArc(bounds, startAngle, sweepAngle, true, cornerPaint);
        canvas.restore();
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF bounds, int shadowSize) {
        // Together with the offset, this moves the top up by shadowSize and leaves the bottom
        // where it was. For example, a top of 0, a bottom of 10 and a shadow of 4 become -4 and
        // 10.
        bounds.bottom += (float) shadowSize;
        bounds.offset(0.0F, (float) (-shadowSize));
        // The gradient runs vertically from the end colour at the top to the start colour at the
        // bottom.
        linearColors[0] = endShadowColor;
        linearColors[1] = midShadowColor;
        linearColors[2] = startShadowColor;
        edgePaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom,
                linearColors, linearStops, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, edgePaint);
        canvas.restore();
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    /**
     * The three colours are baseColor passed through ColorAlpha.withAlpha with 68, 20 and 0, and
     * the fill paint takes the first of them.
     */
    public void setBaseColor(int baseColor) {
        startShadowColor = ColorAlpha.withAlpha(baseColor, 68);
        midShadowColor = ColorAlpha.withAlpha(baseColor, 20);
        endShadowColor = ColorAlpha.withAlpha(baseColor, 0);
        fillPaint.setColor(startShadowColor);
    }
}
