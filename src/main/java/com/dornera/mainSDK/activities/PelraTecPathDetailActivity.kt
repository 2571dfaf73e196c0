/*
 * Shows one PelraTecPath, received as JSON in the "actionPath" extra, inside a WebView page.
 * onCreate decodes the extras, puts the path's name in the toolbar, and installs a WebViewClient
 * before loading AppConfig's detail URL. When the page finishes, that client hides the progress
 * dialog and runs a script that sets cultureName and calls renderChart with the path's JS string.
 * The home button leaves through goBack or finish, chosen by backAnimation.
 */
package com.dornera.mainSDK.activities

import android.os.Build
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources.ViewIds
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.models.actionpath.PelraTecPath

class PelraTecPathDetailActivity : SMActivity() {
    /**
     * Stays null when the "actionPath" extra is absent; then the toolbar gets a null title and no
     * script is run after the page loads.
     */
    var actionPath: PelraTecPath? = null
    /**
     * PelraTecPathsActivity.detailPressed sets this to true when it opens this screen with its
     * forward transition; onOptionsItemSelected then uses goBack instead of finish.
     */
    var backAnimation: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_action_path_detail)

        // action path
        if (intent.extras!!.containsKey("actionPath")) {
            actionPath = Gson().fromJson<PelraTecPath>(intent.extras!!.getString("actionPath"), PelraTecPath::class.java!!)
        }

        // animation
        if (intent.extras!!.containsKey("backAnimation"))
        {
            backAnimation = intent.extras!!.getBoolean("backAnimation")
        }

        setActivityActionBar(findViewById<View>(ViewIds.toolbar) as Toolbar, if (actionPath != null) actionPath!!.getName() else null, true)

        findViewById<WebView>(ViewIds.wv).setWebChromeClient(WebChromeClient())
        findViewById<WebView>(ViewIds.wv).setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                removeMainProgressDialog()
                val actionPathJSON = if (actionPath != null) actionPath!!.toJSString() else null
                if (actionPathJSON != null) {
                    // WebView.evaluateJavascript exists from API 19. Older devices run the same
                    // script by loading it as a javascript: URL.
                    if (Build.VERSION.SDK_INT < 19) {
                        println("loading 1")
                        findViewById<WebView>(ViewIds.wv).loadUrl("javascript:var cultureName = \"" + AppConfig.getCultureName() + "\"; renderChart(" + actionPathJSON + ");")
                    }
                    else {
                        println("loading 2")
                        // The callback only logs the value that the script returns.
                        findViewById<WebView>(ViewIds.wv).evaluateJavascript("var cultureName = \"" + AppConfig.getCultureName() + "\"; renderChart(" + actionPathJSON + ");", ValueCallback<String> { value -> Log.d("LogName", value) })
                    }
                }
            }
        })

        // The client is attached before loadUrl, so onPageFinished is already in place for this
        // first load and removes the dialog shown next.
        AppConfig.configureWebView(findViewById<WebView>(ViewIds.wv), true)

        showMainProgressDialog()
        findViewById<WebView>(ViewIds.wv).loadUrl(AppConfig.getDetailUrl())
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            if (backAnimation)
            {
                goBack()
            }
            else
            {
                finish()
            }
        }
        // super still runs after finish or goBack, and its result is returned for every item.
        return super.onOptionsItemSelected(item)
    }
}
