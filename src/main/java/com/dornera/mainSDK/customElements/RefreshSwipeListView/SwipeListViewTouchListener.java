/*
 * Tracks one gesture at a time. ACTION_DOWN finds the row under the finger and its front and back
 * views. MOVE becomes a swipe once the horizontal travel passes the touch slop and exceeds the
 * vertical travel. UP or CANCEL then settles the front open or closed. Open fronts are kept in
 * openedFronts, so a later drag on one starts from its open offset and closeOpenedItems can slide
 * them all back. onSwipeStateChanged is the hook that subclasses use to react when a swipe starts
 * and ends.
 */
package com.dornera.mainSDK.customElements.RefreshSwipeListView;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Moves the front view of the touched row with a sideways drag; let go past a third of the row
 * width it stays open (slid left by the width of the view behind it), else it slides back.
 * A tap is left to the list's item click.
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {

    private final SwipeListView listView;
    private final int swipeFrontView;
    private final int swipeBackView;
    private final int touchSlop;
    /**
     * Front views currently left open; each view is listed at most once.
     */
    private final ArrayList<View> openedFronts = new ArrayList<>();
    private int swipeMode = SwipeListView.SWIPE_MODE_BOTH;

    private View downFront;
    private View downBack;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeListViewTouchListener(SwipeListView listView, int swipeFrontView, int swipeBackView) {
        this.listView = listView;
        this.swipeFrontView = swipeFrontView;
        this.swipeBackView = swipeBackView;
        // The slop is in pixels, and horizontal travel must exceed it before a drag counts as a
        // swipe.
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
        if (swipeMode == SwipeListView.SWIPE_MODE_NONE) closeOpenedItems();
    }

    public void closeOpenedItems() {
        for (View front : openedFronts) {
            front.animate().translationX(0).setDuration(150).start();
        }
        openedFronts.clear();
    }

    /** Called when a swipe begins (true) and when it ends (false). */
    protected void onSwipeStateChanged(boolean swipingNow) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves every touch to the list, so it scrolls and clicks as a plain
        // list.
        if (swipeMode == SwipeListView.SWIPE_MODE_NONE) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Reset on each new gesture, so views from the previous gesture are never moved.
                downFront = null;
                downBack = null;
                swiping = false;
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index. For example, position 12 with first
                // visible 10 is child 2.
                View row = position < 0 ? null : listView.getChildAt(position - listView.getFirstVisiblePosition());
                if (row != null) {
                    downFront = row.findViewById(swipeFrontView);
                    downBack = row.findViewById(swipeBackView);
                }
                downX = event.getRawX();
                downY = event.getRawY();
                // Returning false on DOWN lets the list still handle the gesture as a scroll or a
                // tap.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (downFront == null) return false;
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // A swipe starts only once per gesture. For example, with slop 16, dx -20 and dy 5
                // start one, while dx -20 and dy 30 do not.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    // Stops parent views from taking over the gesture, for example to scroll
                    // vertically.
                    listView.requestDisallowInterceptTouchEvent(true);
                    onSwipeStateChanged(true);
                }
                if (swiping) {
                    // An open front starts from its open offset, so dragging it right closes it.
                    float start = openedFronts.contains(downFront) ? -openWidth() : 0;
                    // The translation is clamped between minus the front's width and 0, so the
                    // front moves only left and never past its own width. For example, width 300,
                    // start -90 and dx -250 give -300.
                    downFront.setTranslationX(Math.max(-downFront.getWidth(), Math.min(0, start + dx)));
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!swiping) return false;
                swiping = false;
                // For example, with width 300, a translation of -120 opens the row and -80 closes
                // it.
                boolean open = -downFront.getTranslationX() > downFront.getWidth() / 3f;
                // An open front settles at openWidth, so the view behind it shows.
                downFront.animate().translationX(open ? -openWidth() : 0).setDuration(150).start();
                if (open) {
                    // The contains check keeps a reopened front listed only once.
                    if (!openedFronts.contains(downFront)) openedFronts.add(downFront);
                } else {
                    openedFronts.remove(downFront);
                }
                onSwipeStateChanged(false);
                return true;
            }
            default:
                return false;
        }
    }

    private float openWidth() {
        int backWidth = downBack != null ? downBack.getWidth() : 0;
        // Uses the back view's width when it is positive and narrower than the front, and
        // otherwise a third of the front's width. For example, front 300 with back 90 gives 90,
        // and back 0 or 400 gives 100. It reads downFront, so it works only during a gesture.
        return backWidth > 0 && backWidth < downFront.getWidth() ? backWidth : downFront.getWidth() / 3f;
    }
}
