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
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.AppUtils

/**
 * Shows the configured genealogy page in a WebView, with a progress dialog until the page
 * finishes.
 */
class GenealogyFragment : SMFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_genealogy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setActionBar(getString(R.string.genealogy_title), true, true)

        val mWebView = this.view!!.findViewById<WebView>(ViewIds.wv)
        mWebView.webChromeClient = WebChromeClient()

        // The WebViewClient is set after this call so that this fragment's onPageFinished handler
        // is the one kept.
        AppUtils.showAndHideWebViewCards(this.view!!.findViewById(ViewIds.wv), true)

        //Web View
        this.view!!.findViewById<WebView>(ViewIds.wv).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                //disable MainProgressDialog()
                val act = this@GenealogyFragment.activity

                if (act != null) {
                    val mainAct = act as SMActivity
                    mainAct.removeMainProgressDialog()
                }
            }
        }
        val cfg2 = AppConfig2.getConfig()
        val genealogy = cfg2.jnsGenealogy
        // The progress dialog is shown even when prepareUrl yields null, and it closes only once a
        // page finishes loading.
        if (genealogy != null) {
            val act = this@GenealogyFragment.activity
            if (act != null) {
                val mainAct = act as SMActivity
                mainAct.showMainProgressDialog()
            }
            val genUrl = AppUtils.prepareUrl(genealogy)
            this.view!!.findViewById<WebView>(ViewIds.wv).loadUrl(genUrl)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            val act = this@GenealogyFragment.activity
            if (act != null) {
                (act as MainActivity).popBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
