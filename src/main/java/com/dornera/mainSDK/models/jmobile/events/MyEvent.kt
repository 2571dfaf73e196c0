/*
 * Holds one event the member takes part in, as Gson maps it from JSON, with keys that match the
 * property names.
 */
package com.dornera.mainSDK.models.jmobile.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MyEvent {
    @Expose
    @SerializedName("encodedMemberID")
    var encodedMemberID: String? = null

    @Expose
    @SerializedName("firstName")
    var firstName: String? = null
    @Expose
    @SerializedName("lastName")
    var lastName: String? = null
    @Expose
    @SerializedName("name")
    var name: String? = null
    @Expose
    @SerializedName("qRcodeURL")
    var qRcodeURL: String? = null
    @Expose
    @SerializedName("eventMemberID")
    var eventMemberID: Long = 0
    @Expose
    @SerializedName("startDate")
    var startDate: String? = null
    var upcomingEventKey: String? = null
    var iconImageURL: String? = null
    var logoImageURL: String? = null
    var backgroundURL: String? = null
    var eventType: String? = null
}
