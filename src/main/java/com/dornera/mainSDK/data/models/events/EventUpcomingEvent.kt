/*
 * Holds one upcoming event as parsed by Gson, with date strings kept as text, an optional theme
 * and three flags; isRequiredTicketToShow derives ticket gating from the theme's features.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventUpcomingEvent(
    @SerializedName("ClientEventID")
    var clientEventID: String? = null,
    @SerializedName("EventKey")
    var eventKey: String? = null,
    @SerializedName("EventName")
    var eventName: String? = null,
    @SerializedName("StartDate")
    var startDate: String? = null,
    @SerializedName("EndDate")
    var endDate: String? = null,
    @SerializedName("Theme")
    var theme: EventTheme? = null,
    @SerializedName("isActive")
    var isActive: Boolean = false,
    @SerializedName("setManually")
    var setManually: Boolean = false,
    @SerializedName("userPreferences")
    var userPreferences: Boolean = false
) {
   val isRequiredTicketToShow: Boolean
        get() {
            // Starts at true, so a missing theme or feature list still requires a ticket; a
            // feature_requireticket entry overrides it: "TRUE" gives true, while "no" or null
            // gives false, and the last duplicate entry wins.
            var isRequired = true
            theme?.features?.forEach {
                if (it.key == "feature_requireticket")
                    isRequired = it.value?.lowercase() == "true"
            }
            return isRequired
        }
}
