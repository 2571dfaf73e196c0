/*
 * Shows a web page for the launching intent. onCreate sets the action bar title from "title" and
 * configures the WebView with a JS bridge, a chrome client and PageLoadClient. It then loads "url"
 * and, if present, raw "html", and lets "name" replace the title. Views are fetched through
 * findCachedView, which fills viewCache on first lookup. When the intent sets "sendEnabled", a
 * Send item returns the launching extras as an OK result, and every finished page load resets the
 * action bar.
 */
package com.dornera.mainSDK.ui.activities.WebView

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.format.WebViewConfigurator
import app.ids.ViewIds
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import com.jeunesseglobal.JMobile.R
import ui.BaseActivity

/**
 * WebViewActivity — generic in-app browser.
 *
 * Launched via an Intent that carries two extras:
 *   - "title" : String  -- shown in the ActionBar
 *   - "url"   : String  -- URL that the WebView loads
 */
class WebViewActivity : BaseActivity() {

    // Views already looked up by id.
    val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // Read extras (title + URL)
        val extras = intent?.extras
        // A missing "title" key and a null value both give an empty title.
        val title: String = if (extras != null && extras.containsKey("title")) {
            extras.getString("title") ?: ""
        } else ""
        val url: String? = if (extras != null && extras.containsKey("url")) {
            extras.getString("url")
        } else null

        setActionBarTitle(this, title)

        // Resolve WebView from layout and configure it.
        val webView = findCachedView(ViewIds.wv) as WebView
        // The configurator runs first, so the chrome and page clients set after it replace any
        // that it installed; the cast above throws if the layout has no such view.
        WebViewConfigurator.configure(webView, enableJsBridge = true)
        (findCachedView(ViewIds.wv) as WebView?)?.webChromeClient = WebChromeClient()
        (findCachedView(ViewIds.wv) as WebView?)?.webViewClient = PageLoadClient()

        // Load initial URL
        loadPage(url)
        // A message preview (corporate emails): its HTML, and with "sendEnabled" a Send item that hands
        // the "ShareItem" back to the caller.
        extras?.getString("html")?.let { webView.loadDataWithBaseURL(null, it, "text/html; charset=utf-8", "UTF-8", null) }
        // If both "url" and "html" are given, the HTML is loaded after loadPage and replaces the
        // URL. A "name" extra overwrites the title set from "title".
        extras?.getString("name")?.let { setActionBarTitle(this, it) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The Send item appears only when the intent sets "sendEnabled" to true; with no extras
        // the safe call yields null, which is not true.
        if (intent?.extras?.getBoolean("sendEnabled", false) == true) menuInflater.inflate(R.menu.send, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun loadPage(url: String?) {
        // A null or empty URL loads nothing and leaves the subtitle as it is; otherwise the
        // subtitle is cleared before the load starts.
        if (url != null && url.length > 0) {
            clearActionBarSubtitle(this)
            (findCachedView(ViewIds.wv) as WebView?)?.loadUrl(url)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            goBack()
        } else if (item.itemId == R.id.send) {
            // The result Intent copies every extra of the launching intent, so the caller gets its
            // own "ShareItem" back. Both branches then fall through to super, whose value is
            // returned.
            setResult(Activity.RESULT_OK, Intent().putExtras(intent))
            goBack()
        }
        return super.onOptionsItemSelected(item)
    }

    // Looks a view up by id once and caches it.
    fun findCachedView(resId: Int): View? {
        // Only non-null views are cached, so an id missing from the layout is looked up again on
        // every call, while a cached view is returned without another findViewById.
        return viewCache[resId] ?: run {
            val v = findViewById<View>(resId)
            if (v != null) viewCache[resId] = v
            v
        }
    }

    private inner class PageLoadClient : WebViewClient() {
        /**
         * Runs for each finished page and, after the base call, resets the action bar of the
         * enclosing activity.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            resetActionBarIfAble(this@WebViewActivity)
        }
    }
}
