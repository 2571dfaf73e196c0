/*
 * Gson model grouping a lead's video stats with LeadEmailStat entries under the RenmeNex key.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LeadVideoEmailStat {
    /**
     * Gson calls the no-arg constructor, so a missing key leaves an empty list.
     */
    @Expose
    @SerializedName("VideoStats")
    var videoStats: ArrayList<LeadVideoStat> = ArrayList()

    @Expose
    @SerializedName("RenmeNex")
    var renmeNex: ArrayList<LeadEmailStat> = ArrayList()
}
