/*
 * Holds one dashboard tile: title, link, type and badge come from JSON keys, badgeCounter defaults
 * to 0, and imageURI and image, with no @SerializedName, match only their field names.
 */
package com.dornera.mainSDK.data.models.events

import android.net.Uri
import com.google.gson.annotations.SerializedName

data class EventDashboardItem (
    @SerializedName("imageURL")
    var imageURL: String? = null,

    var imageURI: Uri? = null,

    var image: Any? = null,
    @SerializedName("externalURL")
    var externalURL: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("itemType")
    var itemType: EventDashboardItemType? = null,
    @SerializedName("badgeCounter")
    var badgeCounter: Int = 0
)
