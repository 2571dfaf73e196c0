/*
 * Holds a priority level from JSON: a key, a display name, a color as a hex string and an integer
 * severity that defaults to 0.
 */
package com.dornera.mainSDK.models.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventPriority {

    @SerializedName("Key")
    @Expose
    var key: String? = null

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("HexColor")
    @Expose
    var hexColor: String? = null

    @SerializedName("Severity")
    @Expose
    var severity: Int = 0
}
