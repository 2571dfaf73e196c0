package com.dornera.mainSDK.fragments

import com.dornera.mainSDK.models.news.News
import com.dornera.mainSDK.util.DateUtils

/**
 * Orders items newest first. Items whose date is null or empty sort after dated items.
 */
internal object DateDescComparator : Comparator<News> {

    override fun compare(item1: News, item2: News): Int {
        return compareDates(item1, item2)
    }

    fun compareDates(item1: News, item2: News): Int {
        return if (item1.date.isNullOrEmpty() || item2.date.isNullOrEmpty()) {
            item1.date.isNullOrEmpty().compareTo(item2.date.isNullOrEmpty())
        } else {
            return DateUtils.parseDate(item2.date).compareTo(DateUtils.parseDate(item1.date))
        }
    }

}
