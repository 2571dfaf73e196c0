/*
 * Holds a LiveData list of reports, filled first from the locally stored copy and then from the
 * web API. A successful API result is also saved back locally. Both loads start in init and post
 * asynchronously, so the callback that posts last sets the list. getReportJson serializes one
 * report from the list that is current at that moment.
 */
package ui.reports

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.ContactApi
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.reports.Report
import java.lang.reflect.Type

class ReportsViewModel : ViewModel() {

    private val reports = MutableLiveData<List<Report>>()

    init {
        loadLocalReports()
        loadReports()
    }

    val reportsLiveData: LiveData<List<Report>> get() = reports

    private fun loadReports() {
        WebApiClient.getReports { response ->
            var newReports = ArrayList<Report>()
            // newReports stays empty unless parsing succeeds, so an unsuccessful or unparsable
            // response posts an empty list over any locally loaded reports.
            if (response.success && response.data != null) {
                try {
                    val gson = Gson()
                    val type: Type = object : TypeToken<ArrayList<Report>>() {}.getType()
                    val reports: ArrayList<Report> = gson.fromJson(response.data.toString(), type)
                    newReports = reports
                    ContactApi.saveReports(reports)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            this.reports.postValue(newReports)
        }
    }

    private fun loadLocalReports() {
        ContactApi.getLocalReports { localReports ->
            reports.postValue(localReports)
        }
    }

    fun getReportJson(position: Int, response: (String) -> Unit) {
        // Sees only values already delivered to the main thread; a null list or an out-of-range
        // position (the error is caught below) means the callback is never invoked.
        reports.value?.let { reportList ->
            try {
                val report = reportList[position]
                response(Gson().toJson(report))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
