/*
 * Holds one video campaign statistic mapped from JSON by Gson, including play state, timing and
 * the viewing lead. The same class also serves as a list header row: the secondary constructor
 * sets only headerTitle and isHeader, and every other field keeps its default.
 */
package com.dornera.mainSDK.models.stats

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.models.contacts.Contact

class VideoCampaignStat () {

    @SerializedName("IsPlayed")
    @Expose
    var isPlayed: Boolean = false

    @SerializedName("Location")
    @Expose
    var location: Location? = null

    @SerializedName("MainFK")
    @Expose
    var mainFK: Long = 0

    @SerializedName("VideoName")
    @Expose
    var name: String? = null

    @SerializedName("Platform")
    @Expose
    var platform: Platform? = null

    @SerializedName("VideoDuration")
    @Expose
    var videoDuration: Float = 0f

    @SerializedName("DateCreated")
    @Expose
    var dateCreated: String? = null

    @SerializedName("StatPK")
    @Expose
    var statPK: Long = 0

    @SerializedName("VideoFK")
    @Expose
    var videoFK: Long = 0

    @SerializedName("VideoLength")
    @Expose
    var videoLength: Float = 0f

    @SerializedName("ViewCount")
    @Expose
    var viewCount: Int = 0

    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null

    @SerializedName("Lead")
    @Expose
    var lead: Contact? = null

   var isHeader: Boolean = false
   var headerTitle: String? = null

    /**
     * Chains to the no-argument constructor first, so all mapped fields keep their defaults (0,
     * false or null) before the header values are set.
     */
    constructor(headerTitle: String?, isHeader: Boolean) : this() {
        this.headerTitle = headerTitle
        this.isHeader = isHeader
    }
}
