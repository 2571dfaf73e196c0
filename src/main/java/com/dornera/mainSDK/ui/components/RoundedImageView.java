/*
 * Draws the image through a rounded-rectangle clip when cornerRadius is positive, then strokes a
 * white border of borderWidth just inside the view's edges with the same radius. The setters clamp
 * negative values to zero and request a redraw.
 */
package com.dornera.mainSDK.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view drawn inside rounded corners, with an optional border. A negative radius or width
 * (attribute not set) means none.
 */
public class RoundedImageView extends AppCompatImageView {
	private float cornerRadius = 0f;
	private float borderWidth = 0f;
	private final Path clip = new Path();
	private final RectF bounds = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
	}

	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = Math.max(0f, cornerRadius);
		invalidate();
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = Math.max(0f, borderWidth);
		borderPaint.setStrokeWidth(this.borderWidth);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// bounds is rebuilt on every draw because the border step insets it in place.
		bounds.set(0, 0, getWidth(), getHeight());
		if (cornerRadius > 0f) {
			clip.reset();
			clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
			// Restoring removes the clip, so later drawing on this canvas is no longer limited to
			// the rounded shape.
			canvas.save();
			canvas.clipPath(clip);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
		if (borderWidth > 0f) {
			// A stroke is centred on its path, so insetting by half the width keeps it wholly
			// inside the view: a 4 px border is drawn on a rectangle 2 px in from each edge.
			float half = borderWidth / 2f;
			bounds.inset(half, half);
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
		}
	}
}
