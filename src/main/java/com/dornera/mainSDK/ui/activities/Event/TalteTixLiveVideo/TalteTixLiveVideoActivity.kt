/*
 * Plays an agenda item's live video stream in a WebView. onCreate styles the screen and hooks into
 * the WebView's page events. It then observes the view model's stream key result and, from an
 * "agenda" extra, loads the agenda, sets the title and checks the viewer's video filter group. The
 * WebViewClient and the observer share the pageStarted flag. The first active stream result loads
 * the page HTML, and later ones only refresh cookies. An inactive result, or a viewer outside the
 * filter group, gets a toast and the screen closes.
 */
package com.dornera.mainSDK.ui.activities.Event.TalteTixLiveVideo

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import app.core.ThemeManager
import app.events.video.EventVideoViewModel
import app.format.WebViewConfigurator
import app.ids.ViewIds
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import app.ui.showErrorToast
import com.jeunesseglobal.JMobile.R
import ui.BaseActivity

class TalteTixLiveVideoActivity : BaseActivity() {
    /**
     * Set only by onPageStarted and never cleared, so once any page has started, later stream
     * results never reload the HTML.
     */
    private var pageStarted = false
    private lateinit var viewModel: EventVideoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_agenda_live_video)
        applyTheme()
        viewModel = ViewModelProviders.of(this@TalteTixLiveVideoActivity).get(EventVideoViewModel::class.java)

        val webView = findViewById<WebView>(ViewIds.videoWebView)
        // The WebView is configured before its chrome and page clients are set.
        WebViewConfigurator.configure(webView, false)
        findViewById<WebView>(ViewIds.videoWebView)?.webChromeClient = WebChromeClient()
        findViewById<WebView>(ViewIds.videoWebView)?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                resetActionBarIfAble(this@TalteTixLiveVideoActivity)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each page start clears the subtitle, and onPageFinished resets the action bar
                // again.
                clearActionBarSubtitle(this@TalteTixLiveVideoActivity)
                // Cookies are enabled again at every page start, not only when a stream result
                // arrives.
                enableThirdPartyCookies()
                pageStarted = true
            }
        }

        // Every result resets the action bar first; a null result does nothing else.
        viewModel.streamKeyLiveData.observe(this@TalteTixLiveVideoActivity) { response ->
            resetActionBarIfAble(this@TalteTixLiveVideoActivity)
            response?.let {
                if (it.isActive) {
                    // Once the page has started loading only the cookies are refreshed
                    if (pageStarted) {
                        enableThirdPartyCookies()
                    } else {
                        loadChatHtml()
                    }
                } else {
                    // An inactive stream closes the screen whether or not the page had already
                    // started.
                    showErrorToast(this@TalteTixLiveVideoActivity, "Your video stream session is no longer valid, please try again.")
                    finish()
                }
            }
        }

        val extras = intent?.extras
        // Without an "agenda" extra nothing is loaded, the title is not set and no group check
        // runs.
        if (extras != null && extras.containsKey("agenda")) {
            clearActionBarSubtitle(this@TalteTixLiveVideoActivity)
            viewModel.loadAgenda(extras.getString("agenda"))
            setActionBarTitle(this@TalteTixLiveVideoActivity, viewModel.getEventName())
            // A viewer outside the filter group is closed out; finish only queues the close, and
            // onCreate still returns normally.
            if (!viewModel.isInVideoFilterGroup()) {
                resetActionBarIfAble(this@TalteTixLiveVideoActivity)
                showErrorToast(this@TalteTixLiveVideoActivity, "This video stream is for specific users only")
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateBack()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun applyTheme() {
        val manager = ThemeManager
        manager.applyActionBarStyle(this)
        manager.styleStandardBackground(findViewById<LinearLayout>(ViewIds.rootLayout))
    }

    private fun loadChatHtml() {
        val html = viewModel.getPageHtml()
        // The HTML comes from the view model and is loaded with no base or history URL, as UTF-8
        // text/html.
        findViewById<WebView>(ViewIds.videoWebView)?.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    private fun enableThirdPartyCookies() {
        // Third-party cookies are accepted for this WebView before the view model sets its
        // cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById<WebView>(ViewIds.videoWebView), true)
        viewModel.setCookies()
    }

    companion object
}
