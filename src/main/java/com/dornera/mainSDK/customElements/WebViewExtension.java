/*
 * A WebView that, on each touch event, asks its parents not to intercept the gesture, so enclosing
 * scrolling containers leave drags to the web page.
 */
package com.dornera.mainSDK.customElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WebViewExtension extends WebView {

    public WebViewExtension(Context context) {
        super(context);
    }

    public WebViewExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewExtension(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
