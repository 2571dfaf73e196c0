/*
 * Shows the genealogy page from the theme's URL in a WebView. onViewCreated sets a default chrome
 * client and configures the WebView with the flag set to true. It then installs a client that
 * restores the action bar after each finished load, and finally clears the subtitle and loads the
 * URL with user placeholders replaced. Unlike the GPS dashboard, it sets no cookies and does not
 * intercept links.
 */
package com.dornera.mainSDK.ui.fragments.Genealogy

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

class GenealogyFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_genealogy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setFragmentTitle(getString(R.string.genealogy_title))

        val mWebView = this.view!!.findViewById<WebView>(ViewIds.wv)
        mWebView.webChromeClient = WebChromeClient()

        WebHelper.configureWebView(this.view!!.findViewById(ViewIds.wv), true)

        //Web View
        this.view!!.findViewById<WebView>(ViewIds.wv).webViewClient = object : WebViewClient() {
            // Fires for every finished load, so the action bar is reset after each page the
            // WebView navigates to.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                //disable MainProgressDialog()
                val act = this@GenealogyFragment.activity

                if (act != null) {
                    val mainAct = act as BaseActivity
                    mainAct.resetActionBar()
                }
            }
        }
        val urls = ThemeManager2.urls
        val genealogy = urls.jnsGenealogy
        // Without a genealogy URL the subtitle is kept and the WebView stays blank.
        if (genealogy != null) {
            val act = this@GenealogyFragment.activity
            if (act != null) {
                val mainAct = act as BaseActivity
                mainAct.clearSubtitle()
            }
            val genUrl = WebHelper.replaceUserPlaceholders(genealogy)
            this.view!!.findViewById<WebView>(ViewIds.wv).loadUrl(genUrl)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home navigates up only while the fragment is attached; the superclass result is always
        // returned.
        if (item?.itemId == android.R.id.home) {
            val act = this@GenealogyFragment.activity
            if (act != null) {
                navigateUp()
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
