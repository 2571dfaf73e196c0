/*
 * Describes one badge as received through Gson, with identity keys, display text, image
 * references, points, status and audit fields. A badge can also be a collection: collectionBadges
 * nests further Badge objects of the same type, so a tree of badges maps from one JSON document.
 * The class is Serializable, so a whole badge and its nested list can be passed in a serialized
 * form.
 */
package com.dornera.mainSDK.models.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

class Badge : Serializable {
    @SerializedName("BadgePK")
    @Expose
    var badgePK: Int = 0

    @SerializedName("BadgeKey")
    @Expose
    var badgeKey: String? = null

    @SerializedName("BadgeCollectionKey")
    @Expose
    var badgeCollectionKey: String? = null

    @SerializedName("CollectionName")
    @Expose
    var collectionName: String? = null

    /**
     * Long keys such as this one default to 0 when the JSON omits them.
     */
    @SerializedName("BadgeCollectionPK")
    @Expose
    var badgeCollectionPK: Long = 0

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("Description")
    @Expose
    var description: String? = null

    @SerializedName("SortOrder")
    @Expose
    var sortOrder: Int = 0

    @SerializedName("Points")
    @Expose
    var points: Int = 0

    @SerializedName("BadgeIcon")
    @Expose
    var badgeIcon: String? = null

    @SerializedName("BadgeSilhouetteIcon")
    @Expose
    var badgeSihouetteIcon: String? = null

    @SerializedName("BadgeImage")
    @Expose
    var badgeImage: String? = null

    @SerializedName("FilterFK")
    @Expose
    var filterFK: Long = 0

    @SerializedName("StatusFK")
    @Expose
    var statusFK: Long = 0

    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null

    /**
     * Kept as a raw string, while createdOn and modifiedOn below are decoded into Date objects by
     * Gson's date handling.
     */
    @SerializedName("DateAssigned")
    @Expose
    var dateAssigned: String? = null

    @SerializedName("Qualification")
    @Expose
    var qualification: String? = null

    @SerializedName("Collection")
    @Expose
    var collection: Boolean = false

    @SerializedName("CreatedBy")
    @Expose
    var createdBy: String? = null

    @SerializedName("CreatedOn")
    @Expose
    var createdOn: Date? = null

    @SerializedName("ModifiedBy")
    @Expose
    var modifiedBy: String? = null

    @SerializedName("ModifiedOn")
    @Expose
    var modifiedOn: Date? = null

    /**
     * Starts as an empty list rather than null, so callers can iterate it on a badge built without
     * JSON.
     */
    @SerializedName("CollectionBadges")
    @Expose
    var collectionBadges = ArrayList<Badge>()

    @SerializedName("Hidden")
    @Expose
    var hidden: Boolean = false
}
