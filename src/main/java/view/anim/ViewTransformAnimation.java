/*
 * Applies view properties such as rotation, scale, translation and alpha through a zero-length
 * Animation that keeps its transform after it ends and is attached to the view.
 * applyTransformation rebuilds the matrix on each draw from the stored fields. Each geometry
 * setter records the view's bounds, changes the value, then invalidates the union of the old and
 * new bounds in the parent. of() caches one instance per view in a weak map and replaces it when
 * the view's current animation is something else.
 */
package view.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {

    /**
     * True when the platform API level, parsed from the SDK string, is below Honeycomb.
     */
    public static final boolean LEGACY_SDK = (Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB);
    
    /**
     * Weak keys let a view and its entry be collected once the view is no longer referenced
     * elsewhere.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> animatorsByView = new WeakHashMap<View, ViewTransformAnimation>();
    
    private final Camera camera = new Camera();
    /**
     * Without an explicit pivot, the view's centre is used.
     */
    private boolean hasPivot;
    private float pivotX, pivotY;

    private float rotation, rotationX, rotationY;
    private float alpha = 1.0f, scaleX = 1.0f, scaleY = 1.0f, translationX, translationY;
    
    /**
     * Bounds recorded before a change, joined with the new bounds when invalidating.
     */
    private final RectF tmpBounds = new RectF();
    private final RectF invalidateBounds = new RectF();
    private final Matrix matrix = new Matrix();
    
    private final WeakReference<View> viewRef;
    
    /**
     * A zero duration and fill-after make the transform take effect at once and persist. Attaching
     * here replaces any other animation on the view.
     */
    private ViewTransformAnimation(View view) {
        setDuration(0);
        setFillAfter(true);
        
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    /**
     * Expects m to start as identity, as computeBounds ensures by resetting it. Camera rotations
     * turn about the origin, so the pre- and post-translations move the pivot to the origin and
     * back.
     */
    private void applyTransform(Matrix m, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        
        float px = hasPivot ? pivotX : width / 2;
        float py = hasPivot ? pivotY : height / 2;
        
        float rx = rotationX;
        float ry = rotationY;
        float rz = rotation;
        
        if (rx != 0 || ry != 0 || rz != 0) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
            camera.getMatrix(m);
            camera.restore();
            m.preTranslate(-px, -py);
            m.postTranslate(px, py);
        }
        
        float sx = this.scaleX;
        float sy = this.scaleY;
        if (sx != 1 || sy != 1) {
            m.postScale(sx, sy);
            // Scaling about the origin moves the pivot, and this shift puts it back. For width
            // 100, pivot 50 and scale 2, the shift is -0.5*(200-100) = -50, so x 50 maps to 100
            // and then back to 50.
            m.postTranslate(-(px / width) * (sx * width - width), -(py / height) * (sy * height - height));
        }
        
        m.postTranslate(translationX, translationY);
    }
    
    public static ViewTransformAnimation of(View view) {
        ViewTransformAnimation animator = animatorsByView.get(view);
        
        // A cached instance is reused only while it is still the view's current animation.
        if (animator == null || animator != view.getAnimation()) {
            animator = new ViewTransformAnimation(view);
            animatorsByView.put(view, animator);
        }

        return animator;
    }
    
    /**
     * Maps the view's rectangle through the current transform and moves it into parent coordinates
     * using the view's left and top.
     */
    private void computeBounds(RectF bounds, View view) {
        final int w = view.getWidth();
        final int h = view.getHeight();
        
        bounds.set(0, 0, w, h);
        
        Matrix matrix = this.matrix;
        matrix.reset();
        applyTransform(matrix, view);
        
        matrix.mapRect(bounds);
        bounds.offset(view.getLeft(), view.getTop());
        
        // Swaps edges so that left <= right and top <= bottom, as a mirrored transform could leave
        // them reversed.
        if (bounds.right < bounds.left) {
            final float f = bounds.left;
            bounds.left = bounds.right;
            bounds.right = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }
    
    private void invalidateView() {
        View view = viewRef.get();
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                RectF bounds = invalidateBounds;
                computeBounds(bounds, view);
                // Repainting old and new bounds together clears the area the view left as well as
                // the area it now covers. Floor and ceil round outward to whole pixels.
                bounds.union(tmpBounds);
                ((View) parent).invalidate(
                        (int) Math.floor(bounds.left), 
                        (int) Math.floor(bounds.top), 
                        (int) Math.ceil(bounds.right), 
                        (int) Math.ceil(bounds.bottom));
            }
        }
    }
    
    private void recordBounds() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(tmpBounds, view);
        }
    }
    
    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            recordBounds();
            this.scaleY = scaleY;
            invalidateView();
        }
    }
    
    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            recordBounds();
            this.translationX = translationX;
            invalidateView();
        }
    }
    
    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            recordBounds();
            this.translationY = translationY;
            invalidateView();
        }
    }
    
    /**
     * Absolute position becomes translation from the layout position. With left 20, setX(50) gives
     * translationX 30.
     */
    public void setX(float x) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationX(x - view.getLeft());
        }
    }
    
    public void setY(float y) {
        View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        View view = viewRef.get();
        if (view != null) {
            t.setAlpha(alpha);
            applyTransform(t.getMatrix(), view);
        }
    }
    
    public float getAlpha() {
        return alpha;
    }
    
    public float getRotation() {
        return rotation;
    }
    
    public float getRotationX() {
        return rotationX;
    }
    
    public float getRotationY() {
        return rotationY;
    }
    
    public float getScaleX() {
        return this.scaleX;
    }
    
    public float getScaleY() {
        return this.scaleY;
    }
    
    public float getTranslationX() {
        return this.translationX;
    }
    
    public float getTranslationY() {
        return this.translationY;
    }
    
    /**
     * Returns 0 once the view has been collected.
     */
    public float getX() {
        View view = viewRef.get();
        return view == null? 0: view.getLeft() + translationX;
    }
    
    public float getY() {
        View view = viewRef.get();
        return view == null? 0: view.getTop() + translationY;
    }
    
    /**
     * Alpha does not change geometry, so only the view itself is invalidated, with no bounds
     * recording.
     */
    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }
    
    public void setRotation(float rotation) {
        if (this.rotation != rotation) {
            recordBounds();
            this.rotation = rotation;
            invalidateView();
        }
    }
    
    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            recordBounds();
            this.rotationX = rotationX;
            invalidateView();
        }
    }
    
    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            recordBounds();
            this.rotationY = rotationY;
            invalidateView();
        }
    }
    
    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            recordBounds();
            this.scaleX = scaleX;
            invalidateView();
        }
    }
}
