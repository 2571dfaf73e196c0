/*
 * Shows one path in a web page, with the path passed as JSON in the launching intent. onCreate
 * decodes the "actionPath" extra and the "backAnimation" flag, titles the action bar with the path
 * name, sets up the web view and loads the viewer URL. When the page finishes loading, the client
 * callback serializes the path again and passes it to the page's renderChart function, after
 * setting a cultureName variable taken from LocaleManager. The flag decides how the home button
 * leaves the screen.
 */
package com.dornera.mainSDK.ui.activities.PelraTecPathDetails

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.core.LocaleManager
import app.core.WebHelper
import app.ids.ViewIds
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.actionpath.PelraTecPath
import ui.BaseActivity

class PelraTecPathDetailActivity : BaseActivity() {

    /**
     * Null until onCreate decodes the extra, and stays null if the extra is absent; then the title
     * is set from null and no chart script runs.
     */
    private var actionPath: PelraTecPath? = null
    /**
     * PelraTecPathsActivity passes true when it opens this screen; without the extra it stays
     * false and home simply finishes.
     */
    private var backAnimation = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lead_action_path_detail)

        val intent: Intent? = intent
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                if (bundle.containsKey("actionPath"))
                    // The extra holds a JSON string that Gson maps onto PelraTecPath.
                    actionPath = Gson().fromJson(bundle.getString("actionPath"), PelraTecPath::class.java)
                if (bundle.containsKey("backAnimation"))
                    backAnimation = bundle.getBoolean("backAnimation")
            }
        }

        setActionBarTitle(actionPath?.name)

        // Both clients are set before loadUrl so that onPageFinished fires for the viewer page.
        findViewById<WebView>(ViewIds.wv)?.webChromeClient = WebChromeClient()

        findViewById<WebView>(ViewIds.wv)?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                resetActionBarIfAble()

                // Hands the path to the page's chart script once the page has loaded
                val json = actionPath?.toJSString()
                if (json != null) {
                    println("debug json: $json")
                    println("debug loading javascript")

                    // cultureName is declared in the same script ahead of renderChart so that it
                    // already exists when the chart is drawn; the result callback is ignored.
                    findViewById<WebView>(ViewIds.wv)?.evaluateJavascript("var cultureName = \"${LocaleManager.cultureName2}\"; renderChart($json);") {
                    }
                }
            }
        }
        WebHelper.configureWebView(findViewById<WebView>(ViewIds.wv), true)
        clearActionBarSubtitle()
        findViewById<WebView>(ViewIds.wv)?.loadUrl(WebHelper.getActionPathViewerUrl())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // goBack is used only when the opener asked for it; either way, the item is still
                // passed to super below.
                if (backAnimation)
                    goBack()
                else
                    finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

}
