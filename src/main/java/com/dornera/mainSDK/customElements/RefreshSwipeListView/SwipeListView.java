/*
 * A ListView that installs one swipe touch listener while it is constructed and passes swipe-mode
 * and close calls on to it. The listener comes from createTouchListener, which a subclass can
 * override to supply, for example, the refresh-aware kind. Because init calls it from the
 * superclass constructor, an override runs before the subclass's own fields are set and must not
 * rely on them.
 */
package com.dornera.mainSDK.customElements.RefreshSwipeListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jeunesseglobal.JMobile.R;

/**
 * A list whose rows can be swiped sideways: a row's front view (id front) slides left and shows
 * the view behind it, e.g. a delete button. Swipe mode NONE turns swiping off.
 */
public class SwipeListView extends ListView {

    /**
     * Values for setSwipeMode; any value other than NONE leaves swiping on.
     */
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;

    private SwipeListViewTouchListener touchListener;

    public SwipeListView(Context context, int swipeFrontView, int swipeBackView) {
        super(context);
        init(swipeFrontView, swipeBackView);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout-inflated lists pass no ids, so their rows must use the ids front and back.
        init(0, 0);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(0, 0);
    }

    private void init(int swipeFrontView, int swipeBackView) {
        // Zero means no id was given, so the default id is used.
        int front = swipeFrontView != 0 ? swipeFrontView : R.id.front;
        int back = swipeBackView != 0 ? swipeBackView : R.id.back;
        touchListener = createTouchListener(this, front, back);
        setOnTouchListener(touchListener);
    }

    /** Builds the listener that moves the rows; subclasses hand in their own kind. */
    protected SwipeListViewTouchListener createTouchListener(SwipeListView mSwipeListView, int swipeFrontView, int swipeBackView) {
        return new SwipeListViewTouchListener(mSwipeListView, swipeFrontView, swipeBackView);
    }

    protected SwipeListViewTouchListener getTouchListener() {
        return touchListener;
    }

    public void setSwipeMode(int swipeMode) {
        touchListener.setSwipeMode(swipeMode);
    }

    /** Slides every open row back. */
    public void closeOpenedItems() {
        touchListener.closeOpenedItems();
    }
}
