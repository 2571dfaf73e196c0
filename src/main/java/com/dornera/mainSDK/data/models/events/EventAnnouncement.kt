/*
 * Holds one event announcement parsed by Gson from keys such as "StartDate"; every field defaults
 * to null, so a missing key leaves it null, and dates stay as unparsed strings.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventAnnouncement(
    @SerializedName("Key")
    var key: String? = null,
    @SerializedName("StartDate")
    var startDate: String? = null,
    @SerializedName("EndDate")
    var endDate: String? = null,
    @SerializedName("Title")
    var title: String? = null,
    @SerializedName("Description")
    var description: String? = null,
    @SerializedName("Priority")
    var priority: EventPriority? = null,

    var announcementItem: AnnouncementItem? = null
) {

    enum class AnnouncementItem {
        HEADER,
        ITEM
    }
}
