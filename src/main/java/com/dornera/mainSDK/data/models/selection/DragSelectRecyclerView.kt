/*
 * Keeps the drag state in fields that setDragSelectActive sets and dispatchTouchEvent updates: the
 * start row, the last row under the finger, and the lowest and highest rows reached. Each move
 * onto a new row calls selectRange, which rewrites the selection over every row reached so far.
 */
package com.dornera.mainSDK.data.models.selection

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.dornera.mainSDK.models.selection.DragSelectAdapter

/**
 * A RecyclerView whose adapter (a DragSelectAdapter) can be told which rows a drag selects: once
 * setDragSelectActive starts a drag at a row, moving the finger selects every row between that row
 * and the one under the finger, and rows left behind are unselected again. Lifting the finger ends
 * the drag. Near the top or bottom edge the list scrolls on.
 */
class DragSelectRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var dragSelectActive = false
    /**
     * NO_POSITION (-1) until a drag sets these.
     */
    private var initialSelection = NO_POSITION
    private var lastDraggedIndex = NO_POSITION
    private var minReached = NO_POSITION
    private var maxReached = NO_POSITION

    /**
     * Edge bands of 56 dp that start auto-scroll; at density 2 a band is 112 px.
     */
    private val hotspotHeight = (56 * resources.displayMetrics.density).toInt()
    /**
     * Pixels scrolled per move event inside a band, which is 16 px at density 2.
     */
    private val scrollStep = (8 * resources.displayMetrics.density).toInt()

    /**
     * Starts a drag at initialSelection (which is selected at once) or ends it. Returns false when
     * the adapter cannot select that row or a drag is already running.
     */
    fun setDragSelectActive(active: Boolean, initialSelection: Int): Boolean {
        val selectAdapter = adapter as? DragSelectAdapter ?: return false
        // Ending always succeeds, even with no drag running, as long as the adapter is a
        // DragSelectAdapter.
        if (!active) {
            dragSelectActive = false
            return true
        }
        if (dragSelectActive || !selectAdapter.isIndexSelectable(initialSelection)) {
            return false
        }
        dragSelectActive = true
        this.initialSelection = initialSelection
        // All bounds start at the first row, so the first range is measured from it.
        lastDraggedIndex = initialSelection
        minReached = initialSelection
        maxReached = initialSelection
        selectAdapter.setSelected(initialSelection, true)
        return true
    }

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        if (dragSelectActive && adapter is DragSelectAdapter) {
            when (e.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    // Between rows or outside the list the lookup gives NO_POSITION, and the
                    // selection stays as it was.
                    val index = findChildViewUnder(e.x, e.y)?.let { getChildAdapterPosition(it) } ?: NO_POSITION
                    if (index != NO_POSITION && index != lastDraggedIndex) {
                        lastDraggedIndex = index
                        selectRange(index)
                    }
                    // Scrolling happens once per move event, so a finger held still in a band
                    // stops the scroll.
                    if (e.y < hotspotHeight) {
                        scrollBy(0, -scrollStep)
                    } else if (e.y > height - hotspotHeight) {
                        scrollBy(0, scrollStep)
                    }
                    // MOVE is consumed during a drag, so the list scrolls only through the edge
                    // bands.
                    return true
                }
                // UP and CANCEL end the drag and still reach super below.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragSelectActive = false
            }
        }
        return super.dispatchTouchEvent(e)
    }

    /**
     * Selects the rows from the drag's first row to `to` and unselects the rows reached earlier in
     * this drag that now lie outside that range.
     */
    private fun selectRange(to: Int) {
        val selectAdapter = adapter as? DragSelectAdapter ?: return
        val start = minOf(initialSelection, to)
        val end = maxOf(initialSelection, to)
        // The reached bounds only grow, so rows passed earlier are still visited and unselected.
        // For example, starting at 5, dragging to 9 and then back to 7 gives range 5..7 and
        // reached 5..9, so rows 8 and 9 are unselected.
        minReached = minOf(minReached, start)
        maxReached = maxOf(maxReached, end)
        for (i in minReached..maxReached) {
            // Positions past the end of the data and rows the adapter cannot select are skipped.
            if (i < selectAdapter.itemCount && selectAdapter.isIndexSelectable(i)) {
                selectAdapter.setSelected(i, i in start..end)
            }
        }
    }
}
