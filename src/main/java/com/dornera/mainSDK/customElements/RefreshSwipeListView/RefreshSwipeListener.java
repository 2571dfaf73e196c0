/*
 * Callback receiving a scroll flag; CustomSwipeRefreshLayout implements it.
 */
package com.dornera.mainSDK.customElements.RefreshSwipeListView;

public interface RefreshSwipeListener {
    void setScroll(boolean scroll);
}
