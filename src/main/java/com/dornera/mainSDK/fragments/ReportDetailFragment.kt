/*
 * Shows one report's parameters as editable inputs and renders the chosen report in an embedded
 * WebView. The report arrives as JSON in the fragment arguments. Each start and each
 * swipe-to-refresh fetches its parameter list from the API, and buildParameters then creates one
 * input per parameter and stores it in that parameter's field. Pressing the view button reads
 * those fields back into query parameters, appends them to the report URL and loads it, with a
 * progress dialog shown until the page finishes. PDF downloads from the page are handed to
 * PdfDownloadTask.
 */
package com.dornera.mainSDK.fragments

import android.annotation.TargetApi
import android.app.DatePickerDialog
import android.os.Build
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.ReportParameterValueAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.data.AppConfig
import com.dornera.mainSDK.data.AppConfig2
import com.dornera.mainSDK.data.ViewStyler
import com.dornera.mainSDK.models.reports.Report
import com.dornera.mainSDK.models.reports.ReportParameter
import com.dornera.mainSDK.models.reports.ReportParameterValue
import com.dornera.mainSDK.network.ApiClient
import com.dornera.mainSDK.network.PdfDownloadTask
import kotlinx.android.synthetic.main.fragment_report_detail.*
import java.net.URLEncoder
import java.text.MessageFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ReportDetailFragment : SMFragment() {

    /**
     * Parsed once in onCreate; while it is null, both viewReportPressed and getReportDetails do
     * nothing.
     */
    var report: Report? = null

    /**
     * Filled by getReportDetails and read by buildParameters and viewReportPressed; each entry's
     * field holds the input view built for it, so the list and the views in ll_parent must come
     * from the same load.
     */
    var parameters: ArrayList<ReportParameter> = ArrayList()

    var unloadedParamsCounter : Int = 0
    /**
     * Set while the fragment is paused so that a late API response is ignored instead of touching
     * views; onResume then clears the dialog and refresh spinner that the ignored response would
     * have cleared.
     */
    var isPaused: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Without a "report" argument, report stays null and the fragment never loads anything.
        if (args != null && args.containsKey("report")) {
            var reportStr = args.getString("report")
            report = Gson().fromJson(reportStr, Report::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_report_detail,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.setActionBar(getString(R.string.reportparams_title), true, true)
        setHasOptionsMenu(true)
        (activity as SMActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity  as SMActivity).supportActionBar?.setDisplayShowTitleEnabled(true)
        (activity  as SMActivity).supportActionBar?.setDisplayShowCustomEnabled(false)
        activity?.setTitle(getString(R.string.reportparams_title))

        // JavaScript and DOM storage are enabled for the report page, and wide viewport with
        // overview mode fits the page to the screen width.
        wv.setWebChromeClient(WebChromeClient())
        wv.setWebViewClient(object : WebViewClient() {

            // Every link is loaded in this same WebView rather than handed to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            // Closes the progress dialog that viewReportPressed opened, once the report page has
            // loaded.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                activity?.let {
                    (it as SMActivity).removeMainProgressDialog()
                }
            }

        })
        wv.setDownloadListener(object: DownloadListener{
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
                // Only PDF responses are handled; downloads of any other type are ignored. The
                // URL, user agent and content disposition are passed to the task in that order.
                if (mimetype == "application/pdf") {
                    activity?. let {
                        PdfDownloadTask(it as SMActivity).execute(url, userAgent, contentDisposition)
                    }
                }
            }
        })
        wv.settings.setSupportZoom(true)
        wv.settings.setDisplayZoomControls(false)
        wv.settings.setLoadsImagesAutomatically(true)
        wv.settings.setDomStorageEnabled(true)
        wv.settings.setJavaScriptEnabled(true)
        wv.settings.setJavaScriptCanOpenWindowsAutomatically(false)
        wv.settings.setLoadWithOverviewMode(true)
        wv.settings.setUseWideViewPort(true)

        btn_viewreport.setOnClickListener(View.OnClickListener { viewReportPressed() })

        swipe.setColorScheme(R.color.general_background, R.color.general_background,
                R.color.general_background, R.color.general_background)

        // Pulling down reloads the parameter list, which rebuilds the inputs and resets every
        // value to its default.
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getReportDetails()
            }
        })

        customizeView()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so returning to the fragment also refetches the parameters and
        // discards values the user entered.
        getReportDetails()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // Clears the dialog and refresh indicator in case a response arrived while paused and was
        // skipped.
        activity?.let {
            (it as SMActivity).removeMainProgressDialog()
        }
        swipe?.let { it.isRefreshing = false}
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        item?.let {
            // Up navigation pops the back stack through MainActivity; the call still falls through
            // to the superclass.
            if (it.itemId == android.R.id.home) {
                activity?.let {
                    (it as MainActivity).popBack()
                }
            }
        }
        return  super.onOptionsItemSelected(item)
    }

    fun viewReportPressed() {
        // The report URL comes from the jnsReports setting, with the [[reportid]] placeholder
        // matched case-insensitively and replaced by the id: for id 42, "r?id=[[ReportId]]"
        // becomes "r?id=42". Each parameter then adds "&name=value".
        report?.let { report ->
            val url = AppConfig2.getSettings().jnsReports?.replace("[[reportid]]", "" + report.id, ignoreCase = true)
            var urlfinal = AppConfig.AppUtils.buildUrl(url)

            // parameter types: 0 text, 1 date, 2 value list, 3 on/off switch
            for (parameter in parameters) {
                if (parameter.type == 0 && parameter.field != null && parameter.field is TextView) {
                    if ((parameter.field as TextView).text.toString() == null) {
                        (parameter.field as TextView).text = ""
                    }
                }
                // A value-list parameter with no selection, or with a selection that is not a
                // ReportParameterValue, stops the whole build silently, and nothing is loaded.
                if (parameter.type == 2 && parameter.field != null) {
                    if (parameter.field is Spinner) {
                        if ((parameter.field as Spinner).selectedItem == null) {
                            return
                        } else if ((parameter.field as Spinner).selectedItem !is ReportParameterValue) {
                            return
                        }
                    }
                } else if (parameter.type == 2 && parameter.field == null) {
                    // A value-list parameter without a view means the inputs have not been built
                    // yet, so the parameters are fetched again instead of loading the report.
                    getReportDetails()
                    return
                }
                // For a text parameter named region holding North East, URLEncoder turns the space
                // into a plus and the URL gains "&region=North+East".
                when (parameter.type) {
                    // Types 0 and 1 both send the TextView's text unchanged, so a date goes out as
                    // the MM/dd/yyyy string that DateSetListener wrote, or as the default value if
                    // no date was picked. These values are URL-encoded as UTF-8.
                    0, 1 -> urlfinal += MessageFormat.format("&{0}={1}", parameter.name, URLEncoder.encode((parameter.field as TextView).text.toString(), "UTF-8"))
                    // The selected value is appended without URL encoding, unlike the text and
                    // date types.
                    2 -> urlfinal += MessageFormat.format("&{0}={1}", parameter.name, ((parameter.field as Spinner).selectedItem as ReportParameterValue).value)
                    // A switch sends the literal strings True or False.
                    3 -> urlfinal += MessageFormat.format("&{0}={1}", parameter.name, if ((parameter.field as Switch).isChecked) "True" else "False")
                }
            }

            Log.d("url", urlfinal)
            // Shows the progress dialog before loading; onPageFinished in the WebViewClient closes
            // it.
            if (urlfinal != null) {
                activity?.let {
                    (it as SMActivity).showMainProgressDialog()
                }
                wv.loadUrl(urlfinal)
            }
        }
    }

    /**
     * Shows the progress dialog and refresh spinner, then requests the report's parameters. The
     * callback hides both, and on success replaces the list, resets each selected value to its
     * default, enables the view button and rebuilds the inputs. On failure it shows the server's
     * userMessage, or the general error text when that is null.
     */
    fun getReportDetails() {
        report?.let { report ->
            activity?.let {
                (it as SMActivity).showMainProgressDialog()
            }
            swipe.isRefreshing = true
            // The callback runs later; if it arrives while the fragment is paused, it is dropped
            // entirely and the list and views stay as they were.
            ApiClient.EventApi.getReportParameters(report.id.toString()){ apiResponse ->
                if (!isPaused) {
                    activity?.let {
                        (it as SMActivity).removeMainProgressDialog()
                    }
                    swipe.isRefreshing = false

                    if (apiResponse.success) {
                        // Cleared only on success, so a failed response keeps the earlier list and
                        // the views built for it.
                        parameters.clear()
                        val dataStr = apiResponse.data
                        dataStr?. let {
                            // The response data is turned back into a string and parsed as a JSON
                            // array of ReportParameter; the TypeToken keeps the element type so
                            // Gson builds ReportParameter objects rather than maps.
                            val ar = Gson().fromJson<ArrayList<ReportParameter>>(it.toString(), object : com.google.gson.reflect.TypeToken<ArrayList<ReportParameter>>() {
                            }.type)

                            parameters.addAll(ar)

                            unloadedParamsCounter = 0
                            for (param in parameters) {
                                // Inputs are filled from selectedValue, so each load starts every
                                // input at the server's default.
                                param.selectedValue = param.defaultValue
                            }

                            btn_viewreport.isEnabled = true

                            buildParameters()
                        }

                    } else {
                        var msg: String? = apiResponse.userMessage
                        msg = msg ?: getString(R.string.general_error)
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    fun customizeView() {
        ViewStyler.styleButton(btn_viewreport)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun buildParameters() {

        // Removes the rows of a previous load before adding new ones, so a refresh does not
        // duplicate inputs.
        ll_parent.removeAllViews()

        // Each parameter becomes a horizontal row holding its name label and a container for the
        // input. The input view is stored in parameter.field, which is the only link
        // viewReportPressed has to what the user entered.
        for (parameter in parameters) {

            val llh = LinearLayout(context)
            val lpl = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lpl.setMargins(18, 24, 16, 8)
            llh.layoutParams = lpl
            llh.orientation = LinearLayout.HORIZONTAL
            ll_parent.addView(llh)

            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            lp.gravity = 19
            lp.setMargins(8, 0, 16, 0)
            val tv = TextView(context)
            tv.layoutParams = lp
            tv.textSize = 20f
            tv.setTextColor(resources.getColor(R.color.text_dark))
            tv.text = parameter.name
            tv.gravity = 19
            ViewStyler.styleLabel(tv)

            llh.addView(tv)

            // The same layout params object is given to the container and then to the text, date
            // or spinner input inside it.
            val lp2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp2.setMargins(0, 0, 8, 0)
            lp2.gravity = Gravity.RIGHT
            val ll = LinearLayout(context)
            ll.layoutParams = lp2
            llh.addView(ll)

            if (parameter.type == 0) {

                val et = EditText(context)

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    et.setBackgroundDrawable(resources.getDrawable(R.drawable.txt_border))
                } else {
                    et.background = resources.getDrawable(R.drawable.txt_border)
                }

                et.setText(parameter.selectedValue)
                et.layoutParams = lp2

                ViewStyler.styleEditText(et)

                parameter.field = et

                ll.addView(et)

            } else if (parameter.type == 1) {

                val dateTxt = TextView(context)
                dateTxt.textSize = 20f
                dateTxt.setTextColor(resources.getColor(R.color.main_color))
                dateTxt.text = parameter.name
                dateTxt.setPadding(10, 10, 10, 10)
                dateTxt.gravity = Gravity.CENTER

                dateTxt.layoutParams = lp2
                // The date text starts out showing selectedValue and changes only through the
                // picker, not by typing.
                dateTxt.text = parameter.selectedValue
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    dateTxt.setBackgroundDrawable(resources.getDrawable(R.drawable.txt_border))
                } else {
                    dateTxt.background = resources.getDrawable(R.drawable.txt_border)
                }

                parameter.field = dateTxt

                ll.addView(dateTxt)

                // Each date row keeps its own Calendar, starting at the current date; the listener
                // writes the chosen date back into it, so reopening the picker starts from the
                // last choice.
                val myCalendar = Calendar.getInstance()

                val date = DateSetListener(myCalendar, dateTxt)

                dateTxt.setOnClickListener {
                    DatePickerDialog(context, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show()
                }


            } else if (parameter.type == 2) {

                val sp = Spinner(context)

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    sp.setBackgroundDrawable(resources.getDrawable(R.drawable.txt_border))
                } else {
                    sp.background = resources.getDrawable(R.drawable.txt_border)
                }

                // Options come from parameter.values; no selection is set here, so the spinner
                // shows whatever it selects by default.
                sp.adapter = ReportParameterValueAdapter(context, parameter.values)

                sp.layoutParams = lp2

                parameter.field = sp

                ll.addView(sp)

            } else if (parameter.type == 3) {

                // The switch starts unchecked and is styled for that state; the listener restyles
                // it on each toggle.
                val swi = Switch(context)
                ViewStyler.styleSwitch(swi, swi.isChecked)
                swi.setOnCheckedChangeListener(SwitchCheckedListener(swi))

                // Aligning right inside a RelativeLayout wrapper pushes the switch to the right
                // edge of its row.
                val lpswi = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lpswi.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)


                val swiCont = RelativeLayout(context)
                swiCont.layoutParams = lpswi
                ll.addView(swiCont)

                swi.layoutParams = lpswi

                parameter.field = swi

                swiCont.addView(swi)
            }
        }

    }

    /**
     * Keeps the switch's look in step with its checked state by passing each new state to
     * ViewStyler.
     */
    private class SwitchCheckedListener(private val switchView: Switch) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            ViewStyler.styleSwitch(switchView, isChecked)
        }
    }

    /**
     * The picker delivers a zero-based month, the same base that Calendar.MONTH uses, so it is
     * stored unchanged.
     */
    private class DateSetListener(private val calendar: Calendar, private val textView: TextView) : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // Locale.US keeps the digits ASCII whatever the device locale. Picking the third month
            // and fifth day gives 03/05/ followed by the four-digit year, the form that
            // viewReportPressed sends.
            val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.US)
            textView.text = sdf.format(calendar.time)
        }
    }
}
