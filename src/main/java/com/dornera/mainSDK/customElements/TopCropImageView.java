/*
 * An ImageView that scales its drawable uniformly to cover the padded content area and crops
 * whatever overflows to the right or bottom, keeping the top-left corner. The image matrix is
 * recomputed from the current size on every frame change and every layout pass.
 */
package com.dornera.mainSDK.customElements;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView
{
    public TopCropImageView(Context context)
    {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // This runs before super.setFrame, so the sizes read here are still the old frame's;
        // onLayout recomputes with the new ones.
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void init()
    {
        setScaleType(ScaleType.MATRIX);
    }

    private void recomputeImgMatrix()
    {
        final Drawable d = getDrawable();
        if (d == null) {
            // Nothing to do
            return;
        }

        final Matrix matrix = getImageMatrix();
        final float scale;
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();

        // The aspect ratios are compared by cross-multiplying: a 200x100 drawable in a 100x100
        // view gives 20000 > 10000, so the height is matched at scale 1.0 and the right half is
        // cropped.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
        }

        // setScale leaves no translation, which is what pins the image to the top-left corner.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }

}
