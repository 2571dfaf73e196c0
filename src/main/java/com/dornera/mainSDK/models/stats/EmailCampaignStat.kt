/*
 * Holds one email campaign statistic as read from JSON by Gson. Each field is bound to the JSON
 * key named in its @SerializedName. Dates stay as raw strings, so any parsing is left to the
 * caller. The recipient comes back as a nested Contact.
 */
package com.dornera.mainSDK.models.stats

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.models.contacts.Contact

class EmailCampaignStat {

        /**
         * Numeric fields default to 0, so a missing key cannot be told apart from a real zero.
         */
        @SerializedName("StatPK")
        @Expose
        var statPK: Long = 0

        @SerializedName("EmailMessageSubject")
        @Expose
        var messageSubject: String? = null

        @SerializedName("EmailMessageKey")
        @Expose
        var messageKey: String? = null

        @SerializedName("CultureName")
        @Expose
        var cultureName: String? = null

        @SerializedName("DateRead")
        @Expose
        var dateRead: String? = null

        @SerializedName("ReadCount")
        @Expose
        var readCount: Int = 0

        @SerializedName("DateSent")
        @Expose
        var dateSent: String? = null

        /**
         * Filled only when the JSON carries a "Lead" object; otherwise it stays null.
         */
        @SerializedName("Lead")
        @Expose
        var lead: Contact? = null
}
