/*
 * Maps a report feature to its theme URL with the user placeholders filled in. It keeps the URL
 * the web view should load, which the screen can overwrite later.
 */
package app.viewmodels

import androidx.lifecycle.ViewModel
import app.core.ThemeManager2
import app.core.WebHelper
import com.dornera.mainSDK.data.models.reports.ReportFeature

/**
 * Holds the web address of one business report: the theme's URL for the report feature, with the
 * user placeholders filled in. The page the web view is on is written back with setReportUrl.
 */
class ReportsViewModel : ViewModel() {

    private var reportFeature: ReportFeature? = null
    private var reportUrl: String = ""

    fun setReportFeature(feature: ReportFeature) {
        reportFeature = feature
        val urls = ThemeManager2.urls
        // The when is exhaustive over the enum, so a new feature will not compile until it is
        // given a URL.
        val url = when (feature) {
            ReportFeature.DIST_REPORTS -> urls.distReports
            ReportFeature.CYCLES -> urls.cyclesReports
            ReportFeature.COMMISSIONS -> urls.commissionsReports
            ReportFeature.BONUS_CREDIT_TRANSACTIONS -> urls.bonusCreditTransactionsReports
            ReportFeature.BONUS_CREDIT_TOKENS -> urls.bonusCreditTokensReports
        }
        // A null result from the placeholder replacement leaves an empty URL.
        reportUrl = WebHelper.replaceUserPlaceholders(url) ?: ""
    }

    fun getReportUrl(): String = reportUrl

    fun setReportUrl(url: String) {
        reportUrl = url
    }
}
