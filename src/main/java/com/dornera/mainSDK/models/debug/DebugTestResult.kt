/*
 * Carries one test result row that Gson maps from Title, Status, SortOrder and Data into apiTitle,
 * status, order and data. The empty constructor keeps the defaults, and the four-argument
 * constructor sets every field.
 */
package com.dornera.mainSDK.models.debug

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DebugTestResult {


    @SerializedName("Title")
    @Expose
    var apiTitle: String? = null

    @SerializedName("Status")
    @Expose
    var status: Boolean = false

    @SerializedName("SortOrder")
    @Expose
    var order: Int = 0

    @SerializedName("Data")
    @Expose
    var data: String? = null

    constructor() {}

    constructor(apiTitle: String?, status: Boolean, order: Int, data: String?) {
        this.apiTitle = apiTitle
        this.status = status
        this.order = order
        this.data = data
    }

}
