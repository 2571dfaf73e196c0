/*
 * Shows a checkout web page, given as the "url" intent extra, in a WebView after clearing all
 * cookies. A WebViewClient records the origin of each page as it starts loading. When a page
 * finishes, it enables, dims or hides the back/forward controller based on the WebView history.
 * Page script can call purchaseComplete through the "Android" bridge. That call only takes effect
 * when the current page's origin equals the origin of the first URL; it then marks checkout
 * complete in CartStore, tracks the event, shows a confirmation and clears the cart. Leaving by
 * the home button reports RESULT_OK only after a completed checkout.
 */
package com.dornera.mainSDK.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.AppUtils
import com.dornera.mainSDK.data.AnalyticsTracker
import com.dornera.mainSDK.data.CartStore
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.base.SMActivity
import kotlinx.android.synthetic.main.activity_cart_checkout.*

class CartCheckoutActivity : SMActivity() {
    var url: String? = null
    private var checkoutOrigin: String? = null
    // Written by onPageStarted on the UI thread and read by purchaseComplete on the JavaScript
    // bridge thread, hence @Volatile.
    @Volatile private var currentOrigin: String? = null

    private fun originOf(address: String?): String? {
        if (address == null) return null
        val uri = Uri.parse(address)
        val scheme = uri.scheme ?: return null
        val host = uri.host ?: return null
        return scheme.toLowerCase() + "://" + host.toLowerCase() + ":" + uri.port
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart_checkout)

        setActivityActionBar(toolbar, getString(R.string.cartcheckout_title), true)

        // Get the url param
        val intent = intent
        if (intent.extras != null) {
            val extras = intent.extras
            if (extras!!.containsKey("url")) {
                url = extras.getString("url")
            }
        }

        // Remove progress dialog.
        removeMainProgressDialog()

        // Hide the controller immediately & 'disable' the back/forward
        rl_controller.visibility = View.GONE
        btn_back.isEnabled = false
        btn_back.alpha = 0.5f
        btn_forward.isEnabled = false
        btn_forward.alpha = 0.5f

        btn_back.setOnClickListener {
            webBackPressed()
        }

        btn_forward.setOnClickListener {
            webForwardPressed()
        }

        AppUtils.configureWebView(wv, false)
        // Page script sees this activity as window.Android; only the @JavascriptInterface method
        // purchaseComplete is callable from it.
        wv.addJavascriptInterface(this, "Android")

        wv.webChromeClient = WebChromeClient()
        wv.webViewClient = NavigationWebViewClient()

        // Without a url extra nothing is loaded and checkoutOrigin stays null, so purchaseComplete
        // never acts.
        url?.let {
            // Make sure to clear any cookies
            val c: CookieManager
            c = CookieManager.getInstance()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                c.removeAllCookies(null)
            } else {
                c.removeAllCookie()
            }

            // Load the url
            checkoutOrigin = originOf(it)
            showMainProgressDialog()
            println("loading url: " + it)
            wv.loadUrl(it)
        }

        customizeView()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // After backPressed runs, the item still falls through to the superclass handler.
            android.R.id.home -> backPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun customizeView() {
        ViewStyler.styleButton(btn_back)
        ViewStyler.styleButton(btn_forward)
        ViewStyler.styleLayout(rl_controller)
    }

    // The result code depends only on the CartStore completion flag, not on anything in the
    // WebView.
    fun backPressed() {
        if (CartStore.hasCompletedCheckout()) {
            val returnIntent = Intent()
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } else {
            val returnIntent = Intent()
            setResult(Activity.RESULT_CANCELED, returnIntent)
            goBack()
        }
    }

    private inner class NavigationWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Set when loading starts, so a bridge call from the new page's scripts is checked
            // against that page's origin rather than the previous one.
            currentOrigin = originOf(url)
        }

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            removeMainProgressDialog()

            // Should back/forward buttons be displayed? Set 'disabled' where appropriate.
            if (wv.canGoBack()) {
                btn_back.isEnabled = true
                btn_back.alpha = 1.0f
            } else {
                btn_back.isEnabled = false
                btn_back.alpha = 0.5f
            }
            if (wv.canGoForward()) {
                btn_forward.isEnabled = true
                btn_forward.alpha = 1.0f
            } else {
                btn_forward.isEnabled = false
                btn_forward.alpha = 0.5f
            }

            // If the site can't go back or forward, hide the controller buttons.
            if (!wv.canGoBack() && !wv.canGoForward()) {
                rl_controller.visibility = View.GONE
            } else {
                rl_controller.visibility = View.VISIBLE
            }
        }
    }

    /*
     *  Back/Forward Pressed
     */
    fun webBackPressed() {
        if (wv.canGoBack()) {
            wv.goBack()
        }
    }

    fun webForwardPressed() {
        if (wv.canGoForward()) {
            wv.goForward()
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // PURCHASE COMPLETE
    /////////////////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    fun purchaseComplete(orderID: String) {
        val origin = checkoutOrigin
        // Silently ignores calls when no checkout URL was loaded or the calling page is on a
        // different origin.
        if (origin == null || origin != currentOrigin) {
            return
        }
        CartStore.setCheckoutComplete(true)
        AnalyticsTracker.track(AnalyticsTracker.purchaseCompleteEvent(), 1, null, null)

        // AlertDialog is shown on the UI thread, since this method runs on the JavaScript bridge thread.
        runOnUiThread {
            val adb = AlertDialog.Builder(this@CartCheckoutActivity, R.style.AlertDialogTheme)
            adb.setTitle(getString(R.string.cartcheckout_confirmation))
            adb.setMessage(getString(R.string.cartcheckout_ordercomplete))
            adb.setPositiveButton(getString(R.string.general_ok)) { _, _ -> }
            adb.show()
        }

        clearCart()
    }

    fun clearCart() {
        CartStore.clear()
    }

}
