/*
 * Pairs one picker option's value with its name, as read from JSON into ReportParameter.values.
 */
package com.dornera.mainSDK.data.models.reports

import com.google.gson.annotations.SerializedName

data class ReportParameterValue(
    @SerializedName("value")
    var value: String? = null,
    @SerializedName("name")
    var name: String? = null
)
