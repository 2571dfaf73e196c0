/*
 * Shows the GPS dashboard web page from the theme's URL in a WebView and sends the current user's
 * session token as a cookie. onViewCreated configures the WebView, clears all stored cookies, sets
 * the token cookie through setJnsGPSCookie and then loads the page. The WebViewClient calls
 * setJnsGPSCookie again before each link it is asked about, and restores the action bar whenever a
 * page finishes. The cookie is keyed on the last two labels of the dashboard host.
 */
package com.dornera.mainSDK.ui.fragments.GPSDashboard

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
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
import app.core.UserSessionManager
import java.net.MalformedURLException
import java.net.URL

class GPSDashboardFragment : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gpsdashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setFragmentTitle(getString(R.string.gpsdashboard_title))

        // Passes false here, where the genealogy screen passes true.
        WebHelper.configureWebView(this.view!!.findViewById(ViewIds.wv), false)

        //Web View
        val mWebView = this.view!!.findViewById<WebView>(ViewIds.wv)
        mWebView.webChromeClient = WebChromeClient()
        mWebView.webViewClient = object : WebViewClient() {
            // Refreshes the token cookie before the WebView follows a link, then leaves the
            // override decision to the default.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                setJnsGPSCookie()
                return super.shouldOverrideUrlLoading(view, url)
            }

            // Fires for every finished load, including each followed link, so the action bar is
            // reset after each page.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                //disable MainProgressDialog()
                val act = this@GPSDashboardFragment.activity

                if (act != null) {
                    val mainAct = act as BaseActivity
                    mainAct.resetActionBar()
                }
            }
        }
        val urls = ThemeManager2.urls
        val gps = urls.jnsGpsDashboard
        // Nothing loads when the theme has no dashboard URL or when placeholder replacement
        // returns null; the WebView stays blank.
        if (gps != null) {
            val url = WebHelper.replaceUserPlaceholders(gps)
            if (url != null) {
                val act = this@GPSDashboardFragment.activity
                if (act != null) {
                    val mainAct = act as BaseActivity
                    mainAct.clearSubtitle()
                }
                //enable MainProgressDialog()
                // Clears every stored WebView cookie, not only this domain's, once as the dashboard
                // opens; a followed link keeps the site's own cookies.
                CookieManager.getInstance().removeAllCookie()
                // Must come after the removal above, or the new token cookie would be wiped before
                // the page requests it.
                setJnsGPSCookie()
                this.view!!.findViewById<WebView>(ViewIds.wv).loadUrl(url)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home navigates up only while the fragment is attached; the superclass result is always
        // returned.
        if (item?.itemId == android.R.id.home) {
            val act = this@GPSDashboardFragment.activity
            if (act != null) {
                navigateUp()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sets the session token cookie for the root domain of the GPS dashboard.
     */
    fun setJnsGPSCookie() {
        val cfg = ThemeManager2.urls
        val jnsGps = cfg.jnsGpsDashboard

        // A missing or empty dashboard URL sets no cookie.
        if (jnsGps == null || jnsGps.isEmpty()) {
            return
        }
        try {
            val url = URL(jnsGps)
            val rootDomain = url.host
            // Keeps the last two host labels: "gps.example.com" splits into gps, example, com and
            // gives "example.com". dropLastWhile removes the empty piece a trailing dot leaves,
            // and a single-label host leaves domain empty.
            val arr = rootDomain.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            var domain = ""
            if (arr.size > 1) {
                domain = arr[arr.size - 2] + "." + arr[arr.size - 1]
            }
            val user = UserSessionManager.getCurrentUser()

            // With no current user, string concatenation produces "token=null".
            val cookie = "token=" + user?.token

            val cookieSyncManager = CookieSyncManager.createInstance(activity)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // The third-party cookie call exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.acceptThirdPartyCookies(this.view!!.findViewById(ViewIds.wv))
            }

            cookieManager.setCookie(domain, cookie)
            // Flushes the cookie change through the CookieSyncManager created above.
            cookieSyncManager.sync()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

    }
}
