/*
 * Gson-mapped reply envelope: success flag, user and developer messages, untyped data payload, and
 * a status code.
 */
package com.dornera.mainSDK.data.models.network

import com.google.gson.annotations.SerializedName

data class WebAPIResponse(
    @SerializedName("success")
    var success: Boolean = false,
    @SerializedName("userMessage")
    var userMessage: String? = null,
    @SerializedName("developerMessage")
    var developerMessage: String? = null,
    @SerializedName("data")
    var data: Any? = null,
    var status: Int = 0
)
