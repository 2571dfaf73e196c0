/*
 * Describes one venue section as Gson reads it from JSON: its map image address, names, key,
 * landmarks and sort order.
 */
package com.dornera.mainSDK.models.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class EventVenueSection {
    @SerializedName("MapImageUrl")
    @Expose
    var mapImageURL: String? = null

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("ShortName")
    @Expose
    var shortName: String? = null

    @SerializedName("Key")
    @Expose
    var key: String? = null

    /**
     * Starts as an empty list, so a response without VenueLandmarks leaves it empty rather than
     * null.
     */
    @SerializedName("VenueLandmarks")
    @Expose
    var venueLandmarks = ArrayList<EventVenueLandmark>()

    @SerializedName("SortOrder")
    @Expose
    var sortOrder: Int = 0
}
