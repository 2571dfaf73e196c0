/*
 * Plain holder of counts, a state, a name and dates kept as strings and as a Date.
 */
package com.dornera.mainSDK.data.models.stats

import java.util.Date

data class EmailCampaignStatEntry(var count: Int = 0,
								  var readCount: Int = 0,
								  var state: String? = null,
								  var name: String? = null,
								  var dateCreated: String? = null,
								  var dateParsed: String? = null,
								  var date: Date? = null) {
}
