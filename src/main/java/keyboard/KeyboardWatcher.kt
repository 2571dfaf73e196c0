/*
 * Adds a global layout listener to the activity's content view; on each layout it compares the
 * visible frame's bottom with the root view's height and reports changes to the listener. If there
 * is no content view, nothing is registered.
 */
package keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Tells whether the soft keyboard is shown: the window's visible frame shrinks by more than a
 * sixth of the root view's height while it is open.
 */
object KeyboardWatcher {

    fun observe(activity: Activity, listener: (Boolean) -> Unit) {
        val root: View = activity.findViewById(android.R.id.content) ?: return
        // Starts false, so a first layout with the keyboard closed reports nothing.
        var shown = false
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val frame = Rect()
            root.getWindowVisibleDisplayFrame(frame)
            val height = root.rootView.height
            // With a 1920 px root the gap must exceed 320 px: a frame bottom of 1000 reports
            // shown, and 1800 does not.
            val visible = height > 0 && height - frame.bottom > height / 6
            // Only changes are reported, not every layout pass.
            if (visible != shown) {
                shown = visible
                listener(visible)
            }
        }
    }
}
