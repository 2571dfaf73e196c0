/*
 * A pull-to-refresh layout that never inspects a child view to decide whether it can scroll up;
 * that answer is a flag set through the RefreshSwipeListener callback.
 */
package com.dornera.mainSDK.customElements.CustomSwipeRefreshLayout;

import android.content.Context;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.dornera.mainSDK.customElements.RefreshSwipeListView.RefreshSwipeListener;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout implements RefreshSwipeListener {

    private boolean mCanScroll = false;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // Returning false lets the pull start, and the flag stays false until setScroll(true) is
        // called.
        return mCanScroll;
    }

    @Override
    public void setScroll(boolean enabled) {
        mCanScroll = enabled;
    }
}
