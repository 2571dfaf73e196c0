/*
 * Read-only image description: path, corner points, bounds, format code and rotation.
 */
package app.imageinfo;

import android.graphics.Point;
import android.graphics.Rect;

public interface ImageInfo {
    String getPath();
    Point[] getCorners();
    Rect getBounds();
    int getFormat();
    int getRotation();
}
