/*
 * Holds one report entry from JSON, with the distributorReportID key mapped onto id, which stays 0
 * when absent.
 */
package com.dornera.mainSDK.data.models.reports

import com.google.gson.annotations.SerializedName

data class Report(
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("distributorReportID")
    var id: Long=0,
    @SerializedName("name")
    var name: String? = null
)
