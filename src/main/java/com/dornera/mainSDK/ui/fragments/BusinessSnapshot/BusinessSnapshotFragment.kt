/*
 * Shows a business snapshot web page whose URL comes from ThemeManager2.urls.businessSnapshot. The
 * web view gets its clients and is configured through WebHelper before anything is loaded. The
 * URL's user placeholders are then filled in, and the subtitle is cleared. If no URL is set,
 * nothing is loaded. Each time a page finishes loading, the host's action bar is reset, and the up
 * button navigates back.
 */
package com.dornera.mainSDK.ui.fragments.BusinessSnapshot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jeunesseglobal.JMobile.R
import app.core.ThemeManager2
import app.core.WebHelper
import app.ids.ViewIds
import app.ui.navigateUp
import app.ui.setFragmentTitle
import ui.BaseActivity
import ui.BaseFragment

/**
 * A simple [Fragment] subclass.
 */
class BusinessSnapshotFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_business_snapshot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setFragmentTitle(getString(R.string.businesssnapshot_title))

        requireView().findViewById<WebView>(ViewIds.wv).webChromeClient = WebChromeClient()
        // Attached before loadUrl so that onPageFinished also fires for the first page.
        requireView().findViewById<WebView>(ViewIds.wv).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {

                super.onPageFinished(view, url)
                // The cast assumes the host is a BaseActivity. The action bar is reset after every
                // finished page, not just the first.
                activity?.let { (it as BaseActivity).resetActionBar() }
            }
        }

        // Configuration happens before loadUrl, so its settings apply to the first page.
        WebHelper.configureWebView(requireView().findViewById(ViewIds.wv), false)

        val businessSnapshot = ThemeManager2.urls.businessSnapshot
        if (businessSnapshot != null) {

            // If the placeholder replacement returns null, an empty string is loaded instead of
            // the URL.
            val decodedUrl: String = WebHelper.replaceUserPlaceholders(businessSnapshot) ?: ""
            activity?.let { (it as BaseActivity).clearSubtitle() }
            requireView().findViewById<WebView>(ViewIds.wv).loadUrl(decodedUrl)

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home item triggers navigateUp. super still runs for every item.
        if (item?.itemId == android.R.id.home) {

            navigateUp()

        }

        return super.onOptionsItemSelected(item)
    }
}
