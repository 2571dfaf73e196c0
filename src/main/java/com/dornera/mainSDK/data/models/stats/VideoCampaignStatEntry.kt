/*
 * Mutable holder for one statistic row; counts default to zero and every other field to null.
 */
package com.dornera.mainSDK.data.models.stats

import java.util.Date

data class VideoCampaignStatEntry(
    var count: Int = 0,
    var viewCount: Int = 0,
    var state: String? = null,
    var name: String? = null,
    var dateCreated: String? = null,
    var dateParsed: String? = null,
    var date: Date? = null
)
