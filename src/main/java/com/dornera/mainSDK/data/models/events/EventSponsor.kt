/*
 * Holds one sponsor record that Gson reads from JSON keys such as LogoURL; every field is an
 * optional string.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

/**
 * Absent JSON keys leave a property null.
 */
data class EventSponsor (
    @SerializedName("Key")
    var key: String? = null,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("Description")
    var description: String? = null,

    @SerializedName("LogoURL")
    var logoURL: String? = null,

    @SerializedName("MoreInfoURL")
    var moreInfoURL: String? = null
)
