/*
 * Holds a check-in total and its result message, which Gson reads from the resultMsg and Total
 * keys.
 */
package com.dornera.mainSDK.models.jmobile.adminEvents

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TotalCheckedIn {

    @Expose
    @SerializedName("resultMsg")
    private var result: String? = null

    @Expose
    @SerializedName("Total")
    private var total: Int = 0

}
