/*
 * An alert type with a Gson-mapped title and numeric code; isActive starts as true.
 */
package com.dornera.mainSDK.data.models.messages

import com.google.gson.annotations.SerializedName

data class AlertType (

    @SerializedName("Title")
    val title: String? = null,

    @SerializedName("AlertTypePK")
    val type: Int = 0,

    var isActive: Boolean = true
)
