/*
 * Spotlight shape that draws a fixed rectangle, set by left, top, right and bottom at
 * construction, with the caller's paint; position and opacity are ignored.
 */
package com.dornera.mainSDK.ui.components

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import com.takusemba.spotlight.shape.Shape

class RectOverlay(private var width: Int, private var height: Int, left: Int, top: Int, right: Int, bottom: Int) : Shape {
    private val bounds: Rect
    override fun getHeight(): Int {
        return height
    }

    override fun draw(canvas: Canvas?, position: PointF?, opacity: Float, paint: Paint?) {
        // Nothing is drawn when Spotlight passes a null canvas or paint.
        if (null != bounds && null != paint && null != canvas) {
            canvas.drawRect(bounds, paint)
        }
    }

    init {
        bounds = Rect(left, top, right, bottom)
    }
}
