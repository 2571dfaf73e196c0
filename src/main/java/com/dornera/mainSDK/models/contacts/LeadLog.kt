package com.dornera.mainSDK.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Plain Gson model; all fields stay null when their keys are absent.
 */
class LeadLog {

    /**
     * Returns a string value for the date the contact log was created
     */
    @SerializedName("DateLogged")
    @Expose
    var dateCreated: String? = null

    /**
     * Returns the contact log type
     */
    @SerializedName("LogType")
    @Expose
    var logType: String? = null

    /**
     * Returns the log content
     */
    @SerializedName("Content")
    @Expose
    var content: String? = null
}
