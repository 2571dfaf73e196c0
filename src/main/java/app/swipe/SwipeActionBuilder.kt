/*
 * Built once per onChildDraw call with ItemTouchHelper's drawing arguments. The setters chain
 * through apply, build returns the same object, and draw paints onto the given canvas. Unset
 * colours stay 0, and an icon resource left at 0 draws no icon.
 */
package app.swipe

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws what a swiped list row uncovers: swiped right, the read/unread action on the background
 * colour; swiped left, the delete (or restore) action on the label colour. Each side shows its
 * icon and label.
 */
class SwipeActionBuilder(
    private val canvas: Canvas,
    private val recyclerView: RecyclerView,
    private val viewHolder: RecyclerView.ViewHolder,
    private val dX: Float,
    @Suppress("UNUSED_PARAMETER") dY: Float,
    private val actionState: Int,
    @Suppress("UNUSED_PARAMETER") isCurrentlyActive: Boolean
) {
    private var backgroundColor = 0
    private var textColor = 0
    private var iconColor = 0
    private var actionColor = 0
    private var iconRes = 0
    private var label: String? = null
    private var labelColor = 0
    private var readIconRes = 0
    private var readLabel: String? = null

    fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
    fun setTextColor(color: Int) = apply { textColor = color }
    fun setIconColor(color: Int) = apply { iconColor = color }
    fun setActionColor(color: Int) = apply { actionColor = color }
    fun setIconRes(res: Int) = apply { iconRes = res }
    fun setLabel(text: String?) = apply { label = text }
    fun setLabelColor(color: Int) = apply { labelColor = color }
    fun setReadIconRes(res: Int) = apply { readIconRes = res }
    fun setReadLabel(text: String?) = apply { readLabel = text }

    fun build(): SwipeActionBuilder = this

    fun draw() {
        // Draws only while a swipe is under way and the row has moved.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE || dX == 0f) return
        val item = viewHolder.itemView
        val rightSwipe = dX > 0
        // The uncovered strip runs from the swiped edge to the row's new edge. With left 0, right
        // 1080 and dX -300, it spans 780 to 1080.
        val left = if (rightSwipe) item.left else item.right + dX.toInt()
        val right = if (rightSwipe) item.left + dX.toInt() else item.right
        ColorDrawable(if (rightSwipe) backgroundColor else labelColor).apply {
            setBounds(left, item.top, right, item.bottom)
            draw(canvas)
        }

        // This is 16 dp in pixels, for example 40 at density 2.5.
        val margin = (16 * recyclerView.resources.displayMetrics.density).toInt()
        val res = if (rightSwipe) readIconRes else iconRes
        var textX = if (rightSwipe) left + margin else right - margin
        if (res != 0) {
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // drawables loaded from the same resource.
            ContextCompat.getDrawable(recyclerView.context, res)?.mutate()?.let { icon ->
                val size = icon.intrinsicHeight.coerceAtMost(item.height - 2 * margin).coerceAtLeast(0)
                val top = item.top + (item.height - size) / 2
                val iconLeft = if (rightSwipe) left + margin else right - margin - size
                icon.setBounds(iconLeft, top, iconLeft + size, top + size)
                icon.setColorFilter(if (rightSwipe) iconColor else actionColor, PorterDuff.Mode.SRC_ATOP)
                icon.draw(canvas)
                // The label starts half a margin past the icon. Without an icon, it sits one
                // margin from the edge.
                textX = if (rightSwipe) iconLeft + size + margin / 2 else iconLeft - margin / 2
            }
        }

        val text = (if (rightSwipe) readLabel else label) ?: return
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = 14 * recyclerView.resources.displayMetrics.scaledDensity
            textAlign = if (rightSwipe) Paint.Align.LEFT else Paint.Align.RIGHT
        }
        // Moves the baseline so that the text's ascent and descent are centred on the row's
        // middle.
        val textY = item.top + item.height / 2f - (paint.descent() + paint.ascent()) / 2
        canvas.save()
        // Clipping to the strip keeps the label from drawing over the row while the swipe is still
        // short.
        canvas.clipRect(left, item.top, right, item.bottom)
        canvas.drawText(text, textX.toFloat(), textY, paint)
        canvas.restore()
    }
}
