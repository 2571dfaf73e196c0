/*
 * Draws a filled triangle spanning the view's bounds, with the shape chosen by the general_shape
 * XML attribute. The constructor reads the attributes and creates the Path and Paint once. onDraw
 * rebuilds the path from the current width and height on every pass and fills it with a color from
 * the theme styler.
 */
package com.dornera.mainSDK.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R

class TriangleView : View {

    private var shapeType: Int = 0
    var fillColor = 0
    private var path: Path? = null
    private var paint: Paint? = null

    /**
     * Integer codes for the general_shape attribute values; any code other than 1 to 4, including
     * 0, falls to the upward apex shape.
     */
    object TriangleShape {

        val downwardType: Int
            get() = DOWNWARD_TYPE

        val defaultType: Int
            get() = DEFAULT_TYPE

        val cornerType: Int
            get() = CORNER_TYPE

        val openType: Int
            get() = OPEN_TYPE

        val upwardType: Int
            get() = UPWARD_TYPE

        private const val DEFAULT_TYPE = 0
        private const val CORNER_TYPE = 1
        private const val UPWARD_TYPE = 2
        private const val DOWNWARD_TYPE = 3
        private const val OPEN_TYPE = 4

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet) {

        val typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.TriangleShape, 0, 0)
        shapeType = typedAttrs.getInt(R.styleable.TriangleShape_general_shape, TriangleShape.defaultType)

        fillColor = typedAttrs.getColor(R.styleable.TriangleShape_fill_color, Color.WHITE)
        path = Path()
        paint = Paint()
        typedAttrs.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // path is cleared first, so every redraw holds only the contour for the current size.
        path?.reset()
        // Right angle at the bottom-left corner.
        if (shapeType == TriangleShape.cornerType) {
            path?.moveTo(0f, 0f)
            path?.lineTo(0f, height.toFloat())
            path?.lineTo(width.toFloat(), height.toFloat())
            path?.close()
        } else if (shapeType == TriangleShape.upwardType) {
            path?.moveTo(0f, height.toFloat())
            path?.lineTo(width.toFloat(), height.toFloat())
            path?.lineTo(width.toFloat(), 0f)
            path?.close()
        } else if (shapeType == TriangleShape.downwardType) {
            path?.moveTo(0f, 0f)
            path?.lineTo((width / 2).toFloat(), height.toFloat())
            path?.lineTo(width.toFloat(), 0f)
            path?.close()
        } else if (shapeType == TriangleShape.openType) {
            path?.moveTo(0f, 0f)
            path?.lineTo(0f, height.toFloat())
            path?.lineTo(width.toFloat(), 0f)
        } else {
            path?.moveTo(0f, height.toFloat())
            path?.lineTo((width / 2).toFloat(), 0f)
            path?.lineTo(width.toFloat(), height.toFloat())
            path?.close()
        }
        paint?.strokeJoin = Paint.Join.ROUND
        paint?.isAntiAlias = true
        // The callback sets the paint color from the theme's bar background, and drawPath uses
        // whatever color the paint holds when it runs.
        ThemeStyler.instance.requestBarBackgroundColor {barBackground->
            paint?.color = barBackground
        }
        paint?.style = Paint.Style.FILL
        // The non-null assertions depend on initAttributes having created both objects in the
        // constructor.
        canvas.drawPath(path!!, paint!!)
    }
}
