/*
 * Holds one admin event as Gson reads it from JSON, with all fields private and no accessors
 * shown, plus a type that tells list headers apart from events.
 */
package com.dornera.mainSDK.models.jmobile.adminEvents

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AdminEvent {

    @Expose
    @SerializedName("Name")
    private var name: String? = null

    @Expose
    @SerializedName("StartDAte")
    private var startDate: String? = null

    @Expose
    @SerializedName("EndDate")
    private var endDate: String? = null

    @Expose
    @SerializedName("EventID")
    private var eventID: Int = 0

    @Expose
    @SerializedName("LocationName")
    private var locationName: String? = null

    @Expose
    @SerializedName("IsPaidEvent")
    private var paidEvent: Boolean = false

    private var type: AdminEventType? = null

    enum class AdminEventType {
        HEADER, EVENT
    }

}
