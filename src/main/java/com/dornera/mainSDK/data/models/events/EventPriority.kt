/*
 * Describes an event priority level with a name, a hex color and a numeric severity, which stays 0
 * when the JSON omits it.
 */
package com.dornera.mainSDK.data.models.events

import com.google.gson.annotations.SerializedName

data class EventPriority(@SerializedName("Key") var key: String? = null,
                         @SerializedName("Severity") var severity: Int = 0,
                         @SerializedName("HexColor") var hexColor: String? = null,
                         @SerializedName("Name") var name: String? = null
)
