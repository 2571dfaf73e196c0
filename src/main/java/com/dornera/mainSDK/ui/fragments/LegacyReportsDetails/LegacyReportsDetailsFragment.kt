/*
 * Builds a report's input form at runtime from the parameter list held by ReportViewModel, then
 * submits it by appending each value to the report URL and loading the result in a WebView.
 * onViewCreated sets up the WebView, passes the "report" argument JSON to the view model, observes
 * parametersLiveData and starts loadReportData. The observer either builds one row per parameter
 * or, for an empty list, submits at once and sets closeOnResume. When a non-PDF page finishes
 * loading, the fragment opens a separate webview destination once; the isLoading flag guards this
 * and onResume clears it. The user's token cookie is set only when a URL's last two host labels
 * match those of the report's host.
 */
package com.dornera.mainSDK.ui.fragments.LegacyReportsDetails

import android.annotation.TargetApi
import android.app.DatePickerDialog
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ThemeStyler
import app.core.UserSessionManager
import app.ids.ViewIds
import app.network.FileDownloadTask
import app.report.ReportParameterAdapter
import app.report.ReportViewModel
import app.ui.clearFragmentSubtitle
import app.ui.navigateToDestination
import app.ui.navigateUp
import app.ui.resetFragmentActionBar
import app.ui.setFragmentTitle
import app.ui.showFragmentErrorToast
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.reports.ReportParameter
import com.dornera.mainSDK.data.models.reports.ReportParameterValue
import ui.BaseActivity
import ui.BaseFragment
import java.net.URL
import java.net.URLEncoder
import java.text.MessageFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The host activity must be a BaseActivity, because onDownloadRequested casts to it before
 * starting a download.
 */
class LegacyReportsDetailsFragment : BaseFragment() {
    //Data
    private lateinit var reportDetailViewModel: ReportViewModel

    private var paused = false
    /**
     * Set only when the parameter list is empty and the report is submitted with no input.
     * onResume then navigates up, so returning from the report viewer also leaves this form.
     */
    private var closeOnResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_legacy_reports_details, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> navigateUp()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    /**
     * onResume can rely on reportDetailViewModel because onViewCreated, which assigns it, runs
     * first. Clearing isLoading lets the next finished page open the viewer again.
     */
    override fun onResume() {
        super.onResume()
        reportDetailViewModel.isLoading = false
        resetFragmentActionBar()
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = false

        if (closeOnResume) {
            val handler = Handler()
            // The up navigation is delayed by 1000 ms rather than run inside onResume itself.
            handler.postDelayed({ navigateUp() }, 1000)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reportDetailViewModel = ViewModelProviders.of(this).get(ReportViewModel::class.java)

        val webView = view.findViewById<WebView>(ViewIds.webView)
        webView?.webChromeClient = WebChromeClient()
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                resetFragmentActionBar()
                // PDF reports are handled by the download listener, so only HTML pages are
                // forwarded. The isLoading check makes several finished loads, such as redirects,
                // produce a single navigation until onResume resets the flag.
                if (!reportDetailViewModel.isPdf) {
                    if (!reportDetailViewModel.isLoading) {
                        reportDetailViewModel.isLoading = true
                        val bundle = Bundle()
                        bundle.putString("url", url)
                        bundle.putString("name", getString(R.string.reportviewer_title))
                        navigateToDestination(R.id.navigation_webview, bundle)
                    }
                }
            }

            // Every link the page follows goes through loadUrlWithCookies, which may set the token
            // cookie before the callback loads the URL in this same WebView. Returning true stops
            // WebView's own handling, so the URL is loaded only by that callback. A null URL is
            // loaded as an empty string.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                loadUrlWithCookies(url) { view?.loadUrl(url ?: "") }
                return true
            }
        }

        webView?.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength) }

        webView?.settings?.setSupportZoom(true)
        webView?.settings?.displayZoomControls = false

        webView?.settings?.loadsImagesAutomatically = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = false
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true

        val submitButton = view.findViewById<Button>(ViewIds.submitButton)
        submitButton?.setOnClickListener { onSubmitClicked(it) }

        val swipeRefresh = view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
        // All four refresh colours are the same, so the spinner does not cycle through colours.
        swipeRefresh?.setColorScheme(R.color.general_background, R.color.general_background, R.color.general_background, R.color.general_background)
        swipeRefresh?.setOnRefreshListener { onRefreshRequested() }

        // Submit starts dimmed at half opacity and disabled. populateParameters enables it once
        // form rows exist.
        submitButton?.setAlpha(0.5f)
        submitButton?.isEnabled = false;
        styleSubmitButton()

        //View Model
        val bundle = arguments
        // Without a "report" argument the view model gets no report JSON and the title is not set.
        if (bundle != null && bundle.containsKey("report")) {
            reportDetailViewModel.setReportJson(bundle.getString("report"))
            setFragmentTitle( this@LegacyReportsDetailsFragment,reportDetailViewModel.reportName)
        }

        // The fragment is the lifecycle owner, so updates stop while it is stopped and end when it
        // is destroyed.
        reportDetailViewModel.parametersLiveData.observe(this) { parameters -> onParametersChanged(parameters) }

        clearFragmentSubtitle(this)

        loadReportData()
    }

    /**
     * Only retints the switch. Its checked state is read later in submitReport.
     */
    private fun onSwitchChanged(s: Switch, buttonView: CompoundButton?, isChecked: Boolean) {
        ThemeStyler.instance.tintSwitch(s, isChecked)
    }

    /**
     * Builds one horizontal row per parameter, with a name label on the left and a value widget on
     * the right. Each widget is stored in parameter.field so submitReport can read it later. Types
     * 0 to 3 give a text field, a date label, a spinner and a switch. Any other type value gets
     * only the name label. Existing rows are removed first, so a refresh does not duplicate them.
     */
    @TargetApi(16)
    private fun populateParameters(parameters: ArrayList<ReportParameter>) {
        resetFragmentActionBar()
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = false
        view?.findViewById<Button>(ViewIds.submitButton)?.setAlpha(1.0f)
        view?.findViewById<Button>(ViewIds.submitButton)?.isEnabled = true;
        view?.findViewById<LinearLayout>(ViewIds.parametersLayout)?.removeAllViews()
        val themeStyler = ThemeStyler.instance
        for (parameter in parameters) {
            val parameterLayout = LinearLayout(context)
            val relativeParametersParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Margins and padding here are raw pixel values, so their physical size changes with
            // screen density.
            relativeParametersParams.setMargins(18, 24, 16, 8)
            parameterLayout.setLayoutParams(relativeParametersParams)
            parameterLayout.orientation = LinearLayout.HORIZONTAL
            // requireView throws if the view has been destroyed. The earlier view?. calls simply
            // skip in that case.
            requireView().findViewById<LinearLayout>(ViewIds.parametersLayout).addView(parameterLayout)

            val nameParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            nameParams.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            nameParams.setMargins(8, 0, 16, 0)

            val nameTextView = TextView(context)
            nameTextView.layoutParams = nameParams
            nameTextView.textSize = 20f
            nameTextView.setTextColor(resources.getColor(R.color.text_dark))
            nameTextView.text = parameter.name
            nameTextView.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
            themeStyler.applyStandardTextColorBook(nameTextView)
            parameterLayout.addView(nameTextView)

            val valueParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            valueParams.setMargins(0, 0, 8, 0)
            valueParams.gravity = Gravity.RIGHT
            val valueLayout = LinearLayout(context)
            valueLayout.layoutParams = valueParams
            parameterLayout.addView(valueLayout)

            // Type 0 is free text, prefilled with the parameter's selectedValue.
            if (parameter.type.toInt() == 0) {
                val editText = EditText(context)
                editText.background = resources.getDrawable(R.drawable.txt_border)
                editText.setText(parameter.selectedValue)
                editText.layoutParams = valueParams
                themeStyler.applyStandardEditTextColor(editText)
                parameter.field = editText
                valueLayout.addView(editText)
            } else if (parameter.type.toInt() == 1) {
                val dateLabel = TextView(context)
                dateLabel.textSize = 20f
                dateLabel.setTextColor(resources.getColor(R.color.main_color))
                dateLabel.text = parameter.name
                dateLabel.setPadding(10, 10, 10, 10)
                dateLabel.gravity = Gravity.CENTER
                dateLabel.layoutParams = valueParams
                dateLabel.text = parameter.selectedValue
                dateLabel.background = resources.getDrawable(R.drawable.txt_border)
                parameter.field = dateLabel
                valueLayout.addView(dateLabel)
                val calendar = Calendar.getInstance()
                // The listener captures this row's calendar and label, so each date row updates
                // only itself.
                val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->onDateSet(calendar, dateLabel, view, year, monthOfYear, dayOfMonth) }
                dateLabel.setOnClickListener { view-> showDatePicker(dateSetListener, calendar, view) }
            } else if (parameter.type.toInt() == 2) {
                // A parameter with null values gets an adapter over an empty list.
                val spinner = Spinner(context)
                spinner.background = resources.getDrawable(R.drawable.txt_border)
                spinner.adapter = ReportParameterAdapter(
                    context,
                    parameter.values ?: ArrayList<ReportParameterValue>()
                )
                spinner.layoutParams = valueParams
                parameter.field = spinner
                valueLayout.addView(spinner)
            } else if (parameter.type.toInt() == 3) {
                // Type 3 is a boolean switch. A new Switch starts unchecked, so the first tint
                // uses the unchecked state.
                val switchCompat = Switch(context)
                themeStyler.tintSwitch(switchCompat, switchCompat.isChecked)
                switchCompat.setOnCheckedChangeListener { buttonView, isChecked -> onSwitchChanged(switchCompat, buttonView, isChecked) }

                val parentSwitchLayout = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                // The switch is placed in a right-aligned RelativeLayout so it sits at the row's
                // end.
                parentSwitchLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                val parentSplit = RelativeLayout(context)
                parentSplit.layoutParams = parentSwitchLayout
                valueLayout.addView(parentSplit)
                switchCompat.layoutParams = parentSwitchLayout
                parameter.field = switchCompat
                parentSplit.addView(switchCompat)
            }
        }
    }

    /**
     * Uses requireView, so it must run after the view exists. onViewCreated meets this.
     */
    private fun styleSubmitButton() {
        val button = requireView().findViewById<Button>(ViewIds.submitButton)
        ThemeStyler.instance.applyButtonTheme(button)
    }

    /**
     * The MIME type is recorded for every download. Only application/pdf starts a
     * FileDownloadTask, which receives the URL, user agent and content disposition. Other types
     * are ignored, and nothing happens when the fragment is detached.
     */
    private fun onDownloadRequested(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        reportDetailViewModel.reportMimeType = mimetype
        if (mimetype == "application/pdf") {
            val activity = activity
            if (activity != null) {
                // Execute Fle Download Task
                val downloadTask = FileDownloadTask(activity as BaseActivity)
                downloadTask.execute(url, userAgent, contentDisposition)
            }
        }
    }

    private fun onSubmitClicked(view: View) {
        submitReport()
    }

    private fun onRefreshRequested() {
         loadReportData()
    }

    /**
     * A null list is ignored. An empty list means there is nothing to ask for, so submit is
     * disabled, the fragment is marked to close on resume and the report is requested at once. The
     * list is copied because populateParameters takes an ArrayList.
     */
    private fun onParametersChanged(parameters: List<ReportParameter>?) {
        if (parameters != null) {
            val parametersList = ArrayList<ReportParameter>()
            parametersList.addAll(parameters)

            if (parameters.isEmpty()) {
                view?.findViewById<Button>(ViewIds.submitButton)?.isEnabled = false
                view?.findViewById<Button>(ViewIds.submitButton)?.setAlpha(0.5f)
                closeOnResume = true
                submitReport()
            } else {
                populateParameters(parametersList)
            }
        }
    }

    /**
     * Called from onViewCreated, from swipe refresh, and from submitReport when a spinner
     * parameter has no widget. The callback carries only a success flag and a message, so here it
     * just resets the action bar and shows errors.
     */
    private fun loadReportData() {
        clearFragmentSubtitle(this)

        reportDetailViewModel.loadParameters { success: Boolean, message: String? ->
            resetFragmentActionBar()
            if (!success) { showErrorMessage(message) }
        }
    }

    private fun loadUrlWithCookies(url: String?, onComplete: (() -> Unit)) {
        if (url != null && activity != null) {
            try {
                val activity = activity
                var domain = ""
                val urlObj = URL(url)
                val host = urlObj.host
                val frags = host.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (frags.size > 1) {
                    domain = "" + frags[frags.size - 2] + "." + frags[frags.size - 1]
                }

                val reportHost = reportDetailViewModel.reportHtml?.let { URL(it).host }
                if (domain.isEmpty() || reportHost == null || reportCookieDomain(reportHost) != domain) {
                    onComplete()
                    return
                }

                val user = UserSessionManager.instance.currentUser
                // If there is no current user, string concatenation puts the text "null" in place
                // of the token.
                val cookie = "token=" + user?.clientToken + "; domain=." + domain

                // The CookieSyncManager instance is created first so that sync can flush the
                // cookie just set.
                val cookieSyncMngr = CookieSyncManager.createInstance(activity)
                CookieManager.getInstance().setAcceptCookie(true)
                CookieManager.getInstance().acceptThirdPartyCookies(requireView().findViewById<WebView>(ViewIds.webView))
                CookieManager.getInstance().setCookie(url, cookie)
                cookieSyncMngr.sync()
                onComplete()
            } catch (e: Exception) {
                e.printStackTrace()
                onComplete()
            }
        }
    }

    /**
     * Returns the last two dot-separated labels of a host. Example: "app.a.org" gives "a.org".
     * "localhost" gives "", which loadUrlWithCookies treats as no match. The dropLastWhile call
     * removes the empty piece left by a trailing dot.
     */
    private fun reportCookieDomain(host: String): String {
        val frags = host.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return if (frags.size > 1) frags[frags.size - 2] + "." + frags[frags.size - 1] else ""
    }

    /**
     * Always stops the refresh spinner. The toast and action bar reset happen only while the
     * fragment is attached.
     */
    private fun showErrorMessage(message: String?) {
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = false
        if (activity != null) {
            resetFragmentActionBar()
            showFragmentErrorToast(this, message)
        }
    }

    /**
     * Fetches the report, then appends "&name=value" to reportHtml for each parameter. Example: a
     * type 0 "City" with "New York" adds "&City=New+York". A type 1 label adds its MM/dd/yyyy text
     * unencoded. A type 2 spinner adds its selected value. A type 3 switch adds "True" or "False".
     * Names are never encoded.
     */
    private fun submitReport() {
        reportDetailViewModel.getReport {
            var completeReportUrl = reportDetailViewModel.reportHtml

            reportDetailViewModel.getParameters { parameters ->
                for (parameter in parameters) {
                    if (parameter.type.toInt() == 0 && parameter.field != null && parameter.field is TextView) {
                        val editText = parameter.field as TextView
                        if (editText.text.toString() == null) {
                            (parameter.field as TextView).setText("")
                        }
                    }

                    // A type 2 parameter with no widget attached triggers a fresh parameter load.
                    if (parameter.type.toInt() == 2) {
                        if (parameter.field != null) {
                            if (parameter.field is Spinner) {
                                val spinner = parameter.field as Spinner
                                if (spinner.selectedItem != null) {
                                    val value = spinner.selectedItem is ReportParameterValue
                                }
                            }
                        } else {
                            loadReportData()
                        }
                    }

                    if (parameter.type.toInt() == 0 || parameter.type.toInt() == 1) {
                        // Any cast failure, such as a missing or mismatched widget, is swallowed,
                        // so that parameter is left out of the URL.
                        try {
                            val text = (parameter.field as TextView).text.toString()
                            // Typed text (type 0) is encoded; date labels (type 1) go in as shown.
                            completeReportUrl += MessageFormat.format("&{0}={1}", parameter.name, if (parameter.type.toInt() == 0) URLEncoder.encode(text, "UTF-8") else text)
                        } catch (e: Exception) {
                        }
                    } else if (parameter.type.toInt() == 2) {
                        try {
                            // A null selection fails the cast and is skipped the same way.
                            val selected = (parameter.field as Spinner).selectedItem as ReportParameterValue
                            completeReportUrl += MessageFormat.format("&{0}={1}", parameter.name, selected.value)
                        } catch (e: Exception) {
                        }
                    } else if (parameter.type.toInt() == 3) {
                        try {
                            val s = "&{0}={1}"
                            val isChecked = if ((parameter.field as Switch).isChecked) "True" else "False"
                            completeReportUrl += MessageFormat.format(s, parameter.name, isChecked)
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            // The empty callback means loadUrlWithCookies only sets the cookie here. The page
            // itself is loaded just below, whether or not the cookie step applied. onPageFinished
            // then forwards the loaded page to the viewer.
            completeReportUrl?.let { reportUrl ->
                loadUrlWithCookies(reportUrl) { }
                clearFragmentSubtitle(this)


                val webView = view?.findViewById<WebView>(ViewIds.webView)
                webView?.loadUrl(reportUrl)
            }
        }
    }

    /**
     * The dialog opens on the calendar's current date: today at first, then the last date picked
     * for that row.
     */
    private fun showDatePicker(dateSetListener: DatePickerDialog.OnDateSetListener, calendar: Calendar,view: View ) {
        val datePickerDialog = DatePickerDialog(
            this@LegacyReportsDetailsFragment.requireActivity(), dateSetListener,
            // set DatePickerDialog to point to today's date when it loads up
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }

    /**
     * The picker's month is zero-based, as is Calendar.MONTH, so it is stored unchanged.
     * Formatting with Locale.US keeps MM/dd/yyyy in ASCII digits, and submitReport sends that text
     * as-is.
     */
    private fun onDateSet(calendar: Calendar, dateLabel: TextView,
        view: DatePicker?,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, monthOfYear)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        val dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        dateLabel.text = dateFormat.format(calendar.time)
    }

}
