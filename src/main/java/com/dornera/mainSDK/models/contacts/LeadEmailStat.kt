/*
 * Holds one email's subject with how many were sent and read, parsed by Gson from the
 * SerializedName keys.
 */
package com.dornera.mainSDK.models.contacts

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LeadEmailStat {

    @SerializedName("Subject")
    @Expose
    var subject: String? = null

    @SerializedName("NumberSent")
    @Expose
    var numberSent: Double = 0.toDouble()

    /**
     * Filled from the ReadCount key, not a NumberRead key.
     */
    @SerializedName("ReadCount")
    @Expose
    var numberRead: Double = 0.toDouble()
}
