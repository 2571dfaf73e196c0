/*
 * Sets up the web view through WebHelper, resets the action bar each time a page finishes loading,
 * and loads the theme's getting-started URL once WebHelper has filled in the user's placeholders.
 * When that URL comes back null or empty, nothing loads and the subtitle stays as it was.
 */
package com.dornera.mainSDK.ui.fragments.GettingStarted

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import app.core.ThemeManager2
import app.core.WebHelper
import app.ids.ViewIds
import app.ui.clearFragmentSubtitle
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.setFragmentTitle
import com.jeunesseglobal.JMobile.R
import ui.BaseFragment

/**
 * The theme's getting-started page (url_gettingstarted, with the user's placeholders filled in),
 * shown in a web view from the More tab.
 */
class GettingStartedFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFragmentTitle(getString(R.string.gettingstarted_title))

        val webView = view.findViewById<WebView>(ViewIds.webView)
        WebHelper.configureWebView(webView, false)
        // This replaces any client configureWebView may have set, so the action bar is reset after
        // every page the view loads, followed links included.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                resetFragmentActionBar()
            }
        }

        val url = WebHelper.replaceUserPlaceholders(ThemeManager2.getUrls().gettingStarted)
        if (!url.isNullOrEmpty()) {
            // The subtitle is cleared only when a page will actually load.
            clearFragmentSubtitle()
            webView.loadUrl(url)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up is handled here, and the event still goes on to the superclass.
            navigateUp()
        }
        return super.onOptionsItemSelected(item)
    }
}
