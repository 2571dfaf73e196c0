/*
 * Puts pinned items before unpinned ones: pinned against unpinned gives 0 - 1 = -1, so the pinned
 * item sorts first.
 */
package com.dornera.mainSDK.fragments

import com.dornera.mainSDK.data.models.news.News

internal object PinnedComparator : Comparator<News> {

    override fun compare(item1: News, item2: News): Int {
        return comparePinned(item1, item2)
    }

    fun comparePinned(item1: News, item2: News): Int {
        val firstIsPinned = if (item1.isPinned) 1 else 0
        val secondIsPinned = if (item2.isPinned) 1 else 0

        return secondIsPinned - firstIsPinned
    }

}
