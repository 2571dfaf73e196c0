/*
 * Reuses all the drag handling of SwipeListViewTouchListener and changes only its swipe start and
 * end hook, which it passes to a RefreshSwipeListener set after construction.
 */
package com.dornera.mainSDK.customElements.RefreshSwipeListView;

/**
 * The row swipe of a list inside a pull-to-refresh layout: while a row is being swiped the
 * listener is told to stop scrolling (setScroll(false)), so the pull does not start, and after it
 * ends to scroll again.
 */
public class SwipeRefreshListViewTouchListener extends SwipeListViewTouchListener {

    private RefreshSwipeListener refreshSwipeListener;

    public SwipeRefreshListViewTouchListener(SwipeListView listView, int swipeFrontView, int swipeBackView) {
        super(listView, swipeFrontView, swipeBackView);
    }

    public void setRefreshSwipeListener(RefreshSwipeListener listener) {
        this.refreshSwipeListener = listener;
    }

    @Override
    protected void onSwipeStateChanged(boolean swipingNow) {
        // With no listener set, swipes still work and nothing is told. setScroll gets the opposite
        // of the swipe state, so it receives false when a swipe starts.
        if (refreshSwipeListener != null) refreshSwipeListener.setScroll(!swipingNow);
    }
}
