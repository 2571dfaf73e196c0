/*
 * Holds one lead log entry from JSON. dateCreated is filled from the DateLogged key as a raw
 * String, and logTypeLabel and iconUrl are read-only.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName

data class LeadLog(@SerializedName("LogType") var logType: String? = null,
                   @SerializedName("LogTypeLabel") val logTypeLabel: String? = null,
                   @SerializedName("Content") var content: String? = null,
                   @SerializedName("DateLogged") var dateCreated: String? = null,
                   @SerializedName("IconUrl") val iconUrl: String? = null
)
