/*
 * Callback telling a listener that all items have been closed.
 */
package com.dornera.mainSDK.customElements.RefreshSwipeListView;

public interface CloseItemsListener {
    void onAllItemsClosed();
}
