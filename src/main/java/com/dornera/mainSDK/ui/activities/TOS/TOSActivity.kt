/*
 * Loads the terms URL from the theme into a WebView, then waits for one of two answers. Accepting
 * goes through the server, and the result is set only once the server confirms. Declining, and the
 * Back key, set RESULT_CANCELED locally with no server call. The sending flag and the disabled
 * Accept button together keep at most one acceptance request in flight.
 */
package com.dornera.mainSDK.ui.activities.TOS

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.core.WebHelper
import app.network.WebApiClient
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.showErrorToast
import com.jeunesseglobal.JMobile.R
import ui.BaseActivity

/**
 * Shows the theme's terms of service to a user who has not accepted them yet. Accepting records
 * the acceptance on the server and returns RESULT_TOS_ACCEPTED, on which the sign-in screen signs
 * the user in again; declining returns RESULT_CANCELED and the user stays signed out.
 */
class TOSActivity : BaseActivity() {

    private var sending = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tos)
        setTitle(R.string.tos_title)

        val webView = findViewById<WebView>(R.id.tosWebView)
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.webViewClient = WebViewClient()
        val url = WebHelper.replaceUserPlaceholders(ThemeManager2.urls.termsOfService)
        // A null or empty URL, after its placeholders are filled, leaves the WebView blank, while
        // both buttons still work.
        if (!url.isNullOrEmpty()) {
            webView.loadUrl(url)
        }

        val btnAccept = findViewById<Button>(R.id.btnAccept)
        val btnDecline = findViewById<Button>(R.id.btnDecline)
        ThemeStyler.applyButtonTheme(btnAccept)
        ThemeStyler.applySecondaryButtonTheme(btnDecline)
        btnAccept.setOnClickListener { accept() }
        btnDecline.setOnClickListener { decline() }
    }

    private fun accept() {
        // A second tap while the first answer is pending sends nothing.
        if (sending) return
        sending = true
        // Disabled until the server answers, so the button cannot be tapped again.
        findViewById<View>(R.id.btnAccept).isEnabled = false
        clearActionBarSubtitle(this)
        WebApiClient.updateUserTosAcceptanceStatus(true) { response ->
            resetActionBarIfAble(this)
            sending = false
            if (response.success) {
                // A result code of its own, distinct from RESULT_OK, which the sign-in screen
                // tells apart from a cancel.
                setResult(RESULT_TOS_ACCEPTED)
                finish()
            } else {
                // Enabled again only on failure, so the user can retry.
                findViewById<View>(R.id.btnAccept).isEnabled = true
                showErrorToast(this, response.userMessage)
            }
        }
    }

    private fun decline() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The Back key counts as declining, so the screen always returns a result.
     */
    override fun onBackPressed() {
        decline()
    }

    companion object {
        /** The result code the sign-in screen checks (its REQ_TOS_ACT). */
        const val RESULT_TOS_ACCEPTED = 2
    }
}
