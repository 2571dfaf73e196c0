/*
 * Applies web view settings and small visibility, margin, enabled and line-count changes to views;
 * each call does nothing when the view is null.
 */
package app.format

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import app.core.WebHelper

/** Small helpers that set up web views and lay out the dashboard's cards. */
object WebViewConfigurator {

    /** Standard web view settings; with the bridge on, page scripts may also open windows. */
    fun configure(webView: WebView, enableJsBridge: Boolean) {
        WebHelper.configureWebView(webView, false)
        webView.settings.javaScriptCanOpenWindowsAutomatically = enableJsBridge
    }

    fun setVisibleIf(view: View?, visible: Boolean) {
        // GONE is used rather than INVISIBLE, so a hidden view takes no room in its layout.
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The gap after a card that shares its row with the next one. */
    fun setShortCardMargin(view: View?, margin: Int) {
        (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.marginEnd = margin
            // Setting layoutParams back makes the view lay out again with the new margin. Params
            // that are not MarginLayoutParams are left alone.
            view.layoutParams = it
        }
    }

    /** The gap before a card that shares its row with the one before. */
    fun setCardMargin(view: View?, margin: Int) {
        (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.marginStart = margin
            view.layoutParams = it
        }
    }

    fun setTextBottomMargin(view: TextView?, margin: Int) {
        (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.bottomMargin = margin
            view.layoutParams = it
        }
    }

    fun setLayoutEnabled(layout: View?, enabled: Boolean) {
        // Only this view is enabled or disabled, because View.setEnabled does not reach its
        // children.
        layout?.isEnabled = enabled
    }

    fun setMaxLines(view: TextView?, lines: Int) {
        view?.maxLines = lines
    }
}
