/*
 * Gson-mapped entry for a member's event. The first seven fields bind to the JSON keys named in
 * their annotations. The last five carry no @SerializedName, so their JSON names follow the Gson
 * field naming policy in use.
 */
package com.dornera.mainSDK.data.models.jmobile.events

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. A missing
 * eventMemberID stays 0 rather than null.
 */
data class MyEvent(
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("encodedMemberID")
        var encodedMemberID: String? = null,
        @SerializedName("startDate")
        var startDate: String? = null,
        @SerializedName("firstName")
        var firstName: String? = null,
        @SerializedName("lastName")
        var lastName: String? = null,
        @SerializedName("eventMemberID")
        var eventMemberID: Long = 0,
        @SerializedName("qRcodeURL")
        var qRcodeURL: String? = null,
        var upcomingEventKey: String? = null,
        var eventType: String? = null,
        var iconImageURL: String? = null,
        var logoImageURL: String? = null,
        var backgroundURL: String? = null
)
