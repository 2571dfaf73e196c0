/*
 * Wraps an image frame and, at construction, maps the frame's bounds and corner points through an
 * optional preview-to-view matrix so they are ready in view coordinates. The other getters read
 * straight through to the wrapped frame, with the format filtered to a sentinel when it is out of
 * range.
 */
package app.camera.preview;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import app.imageinfo.ImageInfo;

import checks.NullChecks;

import geometry.GeometryUtils;

/**
 * Holds a frame together with its bounds and corners, transformed by an optional matrix.
 */
public class ScaledPreviewFrame {
    private final ImageInfo frame;
    private final Rect bounds;
    private final Point[] points;

    /**
     * A null matrix leaves the bounds and corners as the frame reported them, and a null bounds or
     * corners value from the frame is stored as null without any transform.
     */
    public ScaledPreviewFrame(ImageInfo frame, Matrix previewToViewTransform) {
        this.frame = NullChecks.checkNotNull(frame);

        Rect bounds = frame.getBounds();
        if (bounds != null && previewToViewTransform != null) {
            GeometryUtils.transformRect(bounds, previewToViewTransform);
        }
        this.bounds = bounds;

        Point[] corners = frame.getCorners();
        if (corners != null && previewToViewTransform != null) {
            GeometryUtils.transformPoints(corners, previewToViewTransform);
        }
        this.points = corners;
    }

    public int getFormat() {
        int format = frame.getFormat();
        // Formats above 4096 and 0 are reported as unknown.
        if (format > 4096 || format == 0) {
            // For example, a reported format of 5000 or 0 yields -1, while 35 is returned
            // unchanged.
            return -1;
        }
        return format;
    }

    public String getLabel(){
        return frame.getPath();
    }
    public int getOrientation() {
        return frame.getRotation();
    }
}
