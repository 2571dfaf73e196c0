/*
 * A SwipeListView whose touch handling goes to a SwipeRefreshListViewTouchListener, so that a
 * RefreshSwipeListener, such as CustomSwipeRefreshLayout, can be handed to it through
 * setRefreshSwipeListener.
 */
package com.dornera.mainSDK.customElements.RefreshSwipeListView;

import android.content.Context;
import android.util.AttributeSet;

public class RefreshSwipeListView extends SwipeListView {

    public RefreshSwipeListView(Context context, int swipeFrontView, int swipeBackView) {
        super(context, swipeFrontView, swipeBackView);
    }

    public RefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected SwipeListViewTouchListener createTouchListener(SwipeListView mSwipeListView, int swipeFrontView, int swipeBackView) {
        return new SwipeRefreshListViewTouchListener(mSwipeListView, swipeFrontView, swipeBackView);
    }

    /**
     * The cast assumes getTouchListener returns the listener built by createTouchListener above;
     * any other type throws ClassCastException.
     */
    public void setRefreshSwipeListener(RefreshSwipeListener listener) {
        ((SwipeRefreshListViewTouchListener)getTouchListener()).setRefreshSwipeListener(listener);
    }
}
