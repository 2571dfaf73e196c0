/*
 * Holds one report for a screen. setReportJson parses the report and fills reportHtml from a
 * themed URL template, and loadParameters fetches the report's parameters from the web API and
 * posts them to LiveData. Each fetched parameter starts with its default as the selected value.
 * getParameters only answers once a list has been posted, so loadParameters has to complete first.
 * isPdf is derived from reportMimeType, which callers set.
 */
package app.report

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ThemeManager2
import app.core.WebHelper
import app.network.WebApiClient
import com.google.gson.Gson
import com.dornera.mainSDK.data.models.reports.Report
import com.dornera.mainSDK.data.models.reports.ReportParameter

class ReportViewModel : ViewModel() {

    private val parameters = MutableLiveData<List<ReportParameter>>()
    val parametersLiveData: LiveData<List<ReportParameter>>
        get() = parameters
    /**
     * Until setReportJson parses a report, this default Report supplies the id used in requests
     * and the URL.
     */
    private var report = Report()
    val reportName: String
        get() = report.name?: ""

    var reportHtml: String = ""
        private set
    var reportMimeType: String? = ""
    var isLoading: Boolean = false
    val isPdf: Boolean
        get() = reportMimeType?.lowercase() == "application/pdf"

    private fun fetchParameters(result: (valid: Boolean, message: String?) -> Unit) {
        WebApiClient.getReportDetails(report.id.toString()) { it ->
            val items = ArrayList<ReportParameter>()

            if (it.success) {
                val data = it.data

                var valid = true
                // Null data posts an empty list and reports success.
                if (data != null) {

                    try {
                        val gson = Gson()
                        // A parse failure still posts the empty list, then reports false.
                        val reportParams: List<ReportParameter> = gson.fromJson(data.toString(), ReportParameterListType().type)

                        for (parameter in reportParams) {
                            // Seeds each selection with its default so the form starts filled.
                            parameter.selectedValue = parameter.defaultValue
                        }

                        items.addAll(reportParams)

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        valid = false
                    }
                }
                // The LiveData is set directly, so the callback is assumed to run on the main
                // thread. It is set before result fires, so callers see the new list.
                parameters.value = items
                result(valid, null)
            } else {
                result(false, it.userMessage)
            }
        }
    }

    private fun buildReportUrl() {
        val jnsReports = ThemeManager2.urls.jnsReports
        // The [[reportid]] placeholder is replaced ignoring case, so a template holding it with id
        // 42 ends up holding 42 in its place.
        val html = jnsReports.replace("[[reportid]]",  report.id.toString(), true)
        // A null result leaves reportHtml empty rather than null.
        reportHtml = WebHelper.replaceUserPlaceholders(html) ?: ""
    }

    // PUBLIC

    fun getParameters(response: (parameters: ArrayList<ReportParameter>) -> Unit) {
        // Hands over a copy so callers can change it without touching the posted list; if nothing
        // has been posted, response never runs.
        parameters.value?.let {
            val data = ArrayList<ReportParameter>()
            data.addAll(it)
            response(data)
        }
    }

    fun getReport(response: (Report) -> Unit) {
        response(report)
    }

    fun loadParameters(result: (valid: Boolean, message: String?) -> Unit) {
        fetchParameters(result)
    }

    fun setReportJson(jsonData: String?) {
        if (jsonData != null) {
            try {
                // On a parse failure, or null input, report and reportHtml keep their previous
                // values.
                report = Gson().fromJson(jsonData, Report::class.java)
                buildReportUrl()
            } catch (ex: Exception) {}
        }
    }
}
