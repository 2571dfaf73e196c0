/*
 * Holds one speaker record that Gson fills from JSON, mapping capitalized keys such as PortraitURL
 * onto properties, including a favorite flag and attached resources.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and absent JSON keys keep
 * these defaults.
 */
data class EventSpeaker (
    @SerializedName("Key")
    var key: String? = null,

    @SerializedName("PortraitURL")
    var portraitURL: String? = null,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("MoreInfoURL")
    var moreInfoURL: String? = null,

    @SerializedName("Title")
    var title: String? = null,

    @SerializedName("Company")
    var company: String? = null,

    @SerializedName("Bio")
    var bio: String? = null,

    @SerializedName("IsFavorite")
    var isFavorite: Boolean = false,

    @SerializedName("Resources")
    var resources: ArrayList<EventResource> = ArrayList()
)
