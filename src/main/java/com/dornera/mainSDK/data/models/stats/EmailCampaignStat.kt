/*
 * Holds one email campaign statistic row. Gson fills the annotated fields from capitalized JSON
 * keys, including a nested Contact under Lead. headerTitle and isHeader have no SerializedName, so
 * Gson matches them by their field names. Dates stay as raw strings.
 */
package com.dornera.mainSDK.data.models.stats

import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.data.models.contacts.Contact

data class EmailCampaignStat(var headerTitle: String? = null,
							 var isHeader: Boolean = false,

							 @SerializedName("StatPK")
							 var statPK: Int = 0,
							 @SerializedName("EmailMessageKey")
							 var messageKey: String? = null,
							 @SerializedName("CultureName")
							 var cultureName: String? = null,
							 @SerializedName("EmailMessageSubject")
							 var messageSubject: String? = null,
							 @SerializedName("DateSent")
							 var dateSent: String? = null,
							 @SerializedName("DateRead")
							 var dateRead: String? = null,
							 @SerializedName("ReadCount")
							 var readCount: Int = 0,
							 @SerializedName("Lead")
							 var lead: Contact? = null)
