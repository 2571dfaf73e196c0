/*
 * Captures the generic type List<ReportParameter> so Gson can deserialize JSON arrays into it.
 */
package app.report

import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.reports.ReportParameter

class ReportParameterListType : TypeToken<List<ReportParameter>>()
