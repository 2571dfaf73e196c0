/*
 * Pairs per-video stats with per-email stats; both lists start empty, so an absent key still
 * leaves a non-null list.
 */
package com.dornera.mainSDK.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class LeadVideoEmailStat {

    @SerializedName("VideoStats")
    @Expose
    var videoStats: ArrayList<LeadVideoStat> = ArrayList()

    @SerializedName("RenmeNex")
    @Expose
    var renmeNex: ArrayList<LeadEmailStat> = ArrayList()
}
