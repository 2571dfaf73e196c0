/*
 * Holds email counts for one subject from JSON, and the sent and read counts are Doubles.
 */
package com.dornera.mainSDK.data.models.contacts

import com.google.gson.annotations.SerializedName

data class LeadEmailStat(@SerializedName("Subject") var subject: String? = null,
                         @SerializedName("NumberSent") var numberSent: Double = 0.0,
                         @SerializedName("ReadCount") var numberRead: Double = 0.0)
