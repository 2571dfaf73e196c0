/*
 * Carries one support request for Gson: app and device details, the message, and a numeric status
 * code. The status getter turns that code into a readable label by comparing
 * supportRequestStatusFK against the REQUEST_STATUS values, which are instance properties rather
 * than constants.
 */
package com.dornera.mainSDK.models.messages

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RequestConversation {
    @SerializedName("AppVersion")
    @Expose
    var appVersion: String? = null
    @SerializedName("DateLogged")
    @Expose
    var dateLogged: String? = null
    @SerializedName("DeviceModel")
    @Expose
    var deviceModel: String? = null
    @SerializedName("DeviceOS")
    @Expose
    var deviceOS: String? = null
    @SerializedName("MainFK")
    @Expose
    var mainFK: Int = 0
    @SerializedName("Message")
    @Expose
    var message: String? = null
    @SerializedName("Username")
    @Expose
    var username: String? = null
    @SerializedName("SupportRequestPK")
    @Expose
    var supportRequestPK: Int = 0
    @SerializedName("MobileApp_SupportRequestStatusFK")
    @Expose
    var supportRequestStatusFK: Int = 0

    val REQUEST_STATUS_NEW = 1
    val REQUEST_STATUS_OPEN = 2
    val REQUEST_STATUS_CLOSED = 3
    val REQUEST_STATUS_INVALID = 4

    /**
     * The getter never reads the backing field, so a value assigned to status is not returned. For
     * example, supportRequestStatusFK 2 gives "Open", while the default 0, or 4, gives "Invalid".
     */
    var status : String? = null
    get() {
        when (supportRequestStatusFK) {
            REQUEST_STATUS_NEW -> return "New"
            REQUEST_STATUS_OPEN -> return "Open"
            REQUEST_STATUS_CLOSED -> return "Closed"
            else -> return "Invalid"
        }
    }

}
