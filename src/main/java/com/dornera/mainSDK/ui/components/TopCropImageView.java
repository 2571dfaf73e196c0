/*
 * Image view that scales its drawable uniformly to cover the padded area and anchors it at the top
 * left, so any overflow is cut from the bottom or right. It switches to matrix scaling and
 * recomputes the matrix on every frame change and layout.
 */
package com.dornera.mainSDK.ui.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view which uses 'crop' scale type with starting piece of image located in top of the
 * image view.
 */
public class TopCropImageView extends ImageView {

	public TopCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureScaleType();
	}

	private void configureScaleType() {
		setScaleType(ScaleType.MATRIX);
	}

	private void updateMatrix() {
		Drawable drawable = getDrawable();
		// Without a drawable there are no intrinsic sizes to scale from, so the matrix is left
		// unchanged.
		if (drawable == null) {
			return;
		}

		Matrix matrix = getImageMatrix();
		final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		final int drawableWidth = drawable.getIntrinsicWidth();
		final int drawableHeight = drawable.getIntrinsicHeight();

		float scale;

		// Compares aspect ratios by cross-multiplying instead of dividing; a relatively wider
		// image scales to the height, otherwise to the width. Example: a 200×100 image in a
		// 100×100 area gives 20000 > 10000, so the scale is 1.0 and the right half is cut.
		if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
			scale = (float) viewHeight / (float) drawableHeight;
		} else {
			scale = (float) viewWidth / (float) drawableWidth;
		}

		// setScale replaces the whole matrix with no translation, which keeps the image anchored
		// at the top left.
		matrix.setScale(scale, scale);

		setImageMatrix(matrix);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Runs before super.setFrame, so getWidth and getHeight still report the old size here;
		// onLayout recomputes the matrix with the new size.
		updateMatrix();
		return super.setFrame(l, t, r, b);
	}
}
