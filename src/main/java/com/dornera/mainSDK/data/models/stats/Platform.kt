/*
 * Describes the client environment behind a stat, mapped by Gson from capitalised JSON keys.
 */
package com.dornera.mainSDK.data.models.stats

import com.google.gson.annotations.SerializedName

/**
 * Missing JSON fields leave the strings null and isMobileBrowser false.
 */
data class Platform(

    @SerializedName("ISP")
    var isp: String? = null,

    @SerializedName("Browser")
    var browser: String? = null,

    @SerializedName("BrowserVersion")
    var browserVersion: String? = null,

    @SerializedName("IsMobileBrowser")
    var isMobileBrowser: Boolean = false,

    @SerializedName("ReferralUrl")
    var referralUrl: String? = null,
)
