/*
 * Orders stat entries by date, treating a missing date as the time of comparison, so such entries
 * sort near the newest.
 */
package com.dornera.mainSDK.fragments

import com.dornera.mainSDK.data.models.stats.VideoCampaignStatEntry
import java.util.Comparator
import java.util.Date

internal class EntryDateComparator <T> : Comparator<Any> {
    companion object {
        val BY_DATE = EntryDateComparator<Any>()
    }

    /**
     * The casts throw for null or any argument that is not a VideoCampaignStatEntry.
     */
    override fun compare(o1: Any?, o2: Any?): Int = compareDates(o1 as VideoCampaignStatEntry, o2 as VideoCampaignStatEntry)

    fun compareDates(item1: VideoCampaignStatEntry, item2: VideoCampaignStatEntry): Int {
        val date1 = item1.date ?: Date()
        val date2 = item2.date ?: Date()
        return date1.compareTo(date2)
    }


}
