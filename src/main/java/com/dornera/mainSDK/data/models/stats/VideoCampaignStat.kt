/*
 * Models one video view row that Gson fills from capitalised JSON keys, nesting a Contact lead
 * plus the Location and Platform records defined alongside it.
 */
package com.dornera.mainSDK.data.models.stats

import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.data.models.contacts.Contact

/**
 * headerTitle and isHeader have no SerializedName, so they are not mapped to any capitalised JSON
 * key; absent numeric fields stay zero, booleans false, and strings and nested objects null.
 */
data class VideoCampaignStat(
    var headerTitle: String? = null,
    var isHeader: Boolean = false,

    @SerializedName("StatPK")
    var statPK: Long = 0,

    @SerializedName("MainFK")
    var mainFK: Long = 0,

    @SerializedName("VideoFK")
    var videoFK: Long = 0,

    @SerializedName("VideoName")
    var name: String? = null,

    @SerializedName("CultureName")
    var cultureName: String? = null,

    @SerializedName("IsPlayed")
    var isPlayed: Boolean = false,

    @SerializedName("VideoDuration")
    var videoDuration: Float = 0f,

    @SerializedName("VideoLength")
    var videoLength: Float = 0f,

    @SerializedName("DateCreated")
    var dateCreated: String? = null,

    @SerializedName("ViewCount")
    var viewCount: Int = 0,

    @SerializedName("Lead")
    var lead: Contact? = null,

     @SerializedName("Location")
     var location: Location? = null,

     @SerializedName("Platform")
     var platform: Platform? = null,
    )
