/*
 * Holds one event category from JSON; the colour stays an unparsed hex string and absent keys stay
 * null.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventCategory(
    @SerializedName("Key")
    var key: String? = null,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("HexColor")
    var hexColor: String? = null
)
