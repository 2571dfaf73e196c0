/*
 * Orders two pinned items by ascending pinPriority, so priority 1 precedes priority 2; any pair
 * involving an unpinned item compares as equal.
 */
package com.dornera.mainSDK.fragments

import com.dornera.mainSDK.data.models.news.News

internal object PinPriorityComparator : Comparator<News> {

    override fun compare(item1: News, item2: News): Int {
        return comparePinPriority(item1, item2)
    }

    fun comparePinPriority(item1: News, item2: News): Int {
        return if (item1.isPinned && item2.isPinned) {
            item1.pinPriority - item2.pinPriority
        } else {
            0
        }
    }

}
