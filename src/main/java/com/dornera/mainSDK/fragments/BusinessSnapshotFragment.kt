package com.dornera.mainSDK.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppUtils

/**
 * A simple [Fragment] subclass.
 */
class BusinessSnapshotFragment : SMFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_business_snapshot, container, false)
    }

    /**
     * Loads the configured business snapshot page into a web view, showing the main progress
     * dialog until the page finishes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar(getString(R.string.businesssnapshot_title), true, true)

        // Both clients are set before loadUrl so the finish callback is in place for the first
        // page.
        requireView().findViewById<WebView>(AppResources.ViewIds.wv).webChromeClient = WebChromeClient()
        requireView().findViewById<WebView>(AppResources.ViewIds.wv).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {

                super.onPageFinished(view, url)
                // Runs on each finished page, including redirects, so the loader is removed once
                // any load ends.
                activity?.let { (it as SMActivity).removeMainProgressDialog() }
            }
        }

        AppUtils.configureWebView(requireView().findViewById(AppResources.ViewIds.wv), false)

        val businessSnapshot = AppConfig.getSettings().businessSnapshot
        // Without a configured URL nothing loads and the progress dialog is never shown, so there
        // is nothing to remove.
        if (businessSnapshot != null) {

            val decodedUrl: String = AppUtils.decodeUrl(businessSnapshot)
            activity?.let { (it as SMActivity).showMainProgressDialog() }
            requireView().findViewById<WebView>(AppResources.ViewIds.wv).loadUrl(decodedUrl)

        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {

            activity?.let { (it as MainActivity).popBack() }

        }

        return super.onOptionsItemSelected(item)
    }
}
