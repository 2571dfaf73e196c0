/*
 * Displays a report in a WebView whose URL comes from ReportsViewModel. When the view is created,
 * the WebView is configured, the ReportFeature argument is passed to the view model and the title
 * argument is applied. Clients are then attached so each page start records its URL back into the
 * view model. All cookies are removed before the first load, and the load is started only in the
 * removal callback.
 */
package com.dornera.mainSDK.ui.fragments.Reports

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProviders
import app.format.WebViewConfigurator
import app.ids.ViewIds
import app.ui.clearFragmentSubtitle
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.setFragmentTitle
import app.viewmodels.ReportsViewModel
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.reports.ReportFeature
import ui.BaseFragment

class ReportsFragment : BaseFragment() {

    val viewCache = mutableMapOf<Int, View?>()
    private lateinit var reportsViewModel: ReportsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_reports, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hard cast: the layout must hold a WebView under ViewIds.wv, or this throws.
        val reportWebView = findCachedView(ViewIds.wv) as WebView
        WebViewConfigurator.configure(reportWebView, true)
        // The view model is scoped to this fragment and must exist before clearCookiesAndLoad
        // reads the report URL.
        reportsViewModel = ViewModelProviders.of(this).get(ReportsViewModel::class.java)

        arguments?.let { args ->
            val reportFeature = args.getParcelable<ReportFeature>("reportFeature")
            // Set before getReportUrl is called at the end of onViewCreated, so that call comes
            // after the argument is applied.
            reportFeature?.let { reportsViewModel.setReportFeature(it) }

            val reportTitle = args.getString("reportTitle")
            reportTitle?.let { setFragmentTitle(it) }
        }

        (findCachedView(ViewIds.wv) as? WebView)?.webChromeClient = WebChromeClient()

        (findCachedView(ViewIds.wv) as? WebView)?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                resetFragmentActionBar()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                clearFragmentSubtitle()
                // Every page start stores its URL in the view model; a null URL is stored as an
                // empty string.
                updateReportUrl(url ?: "")
            }
        }

        clearCookiesAndLoad()
    }

    private fun clearCookiesAndLoad() {
        val url = reportsViewModel.getReportUrl()
        // The URL is read before clearing starts, and loading waits for the removal callback so
        // the request goes out after the cookies are gone.
        CookieManager.getInstance().removeAllCookies { loadUrlAfterCookieClear(url) }
    }

    /**
     * If the view is gone when the callback fires, the lookup yields null and nothing is loaded.
     */
    private fun loadUrlAfterCookieClear(url: String) {
        (findCachedView(ViewIds.wv) as? WebView)?.loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() === android.R.id.home) {
            navigateUp()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Looks a view up only on first request per id; the result, null included, is reused until
     * clearViewCache.
     */
    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { view?.findViewById(id) }
    }

    private fun updateReportUrl(url: String) {
        reportsViewModel.setReportUrl(url)
    }

    companion object
}
