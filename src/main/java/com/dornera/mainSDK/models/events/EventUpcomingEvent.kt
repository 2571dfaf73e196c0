/*
 * Holds one upcoming event as Gson reads it from JSON, with each property mapped to its serialized
 * key. Dates stay as strings and are not parsed here. Missing string keys stay null, missing flags
 * stay false, and the nested Theme key fills an EventTheme.
 */
package com.dornera.mainSDK.models.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventUpcomingEvent {
    @SerializedName("EventName")
    @Expose
    var eventName: String? = null

    @SerializedName("StartDate")
    @Expose
    var startDate: String? = null

    @SerializedName("EndDate")
    @Expose
    var endDate: String? = null

    @SerializedName("EventKey")
    @Expose
    var eventKey: String? = null

    /**
     * These three keys start lowercase, unlike the others, and the JSON must match that case
     * exactly.
     */
    @SerializedName("isActive")
    @Expose
    var isActive: Boolean = false

    @SerializedName("userPreferences")
    @Expose
    var userPreferences: Boolean = false

    @SerializedName("setManually")
    @Expose
    var setManually: Boolean = false

    @SerializedName("ClientEventID")
    @Expose
    var clientEventID: String? = null

    @SerializedName("Theme")
    @Expose
    var theme: EventTheme? = null
}
