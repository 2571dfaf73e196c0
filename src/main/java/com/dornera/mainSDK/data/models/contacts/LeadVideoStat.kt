/*
 * Holds one video's viewing figures for a lead. Gson fills the fields from the JSON keys named in
 * each @SerializedName, and any key missing from the JSON keeps its default.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName

data class LeadVideoStat(
    @SerializedName("VideoFK")
    var videoFK: Int = 0,
    @SerializedName("Video")
    var videoName: String? = null,
    @SerializedName("NumberViews")
    var views: Int = 0,
    @SerializedName("Duration")
    var duration: String? = null,
    @SerializedName("PercentageViewed")
    var percentageViewed: Double = 0.0
)
