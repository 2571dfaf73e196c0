/*
 * Describes one event dashboard tile: its title, an image as a URL, a Uri or any object, its kind,
 * a badge count and an external link. itemType has Expose but no SerializedName, so Gson uses its
 * property name as the key.
 */
package com.dornera.mainSDK.models.events

import android.net.Uri

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventDashboardItem {

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("imageURL")
    @Expose
    var imageURL: String? = null

    var image: Any? = null

    @Expose
    var itemType: EventDashboardItemType? = null

    @SerializedName("badgeCounter")
    @Expose
    var badgeCounter: Int = 0

    @SerializedName("externalURL")
    @Expose
    var externalURL: String? = null

    var imageURI: Uri? = null
}
