/*
 * Orders news categories by ascending sortOrder, so a category with sortOrder 1 comes before one
 * with sortOrder 3.
 */
package com.dornera.mainSDK.fragments

import com.dornera.mainSDK.data.models.news.NewsCategory

internal object CategoryOrderComparator : Comparator<NewsCategory> {

    override fun compare(item1: NewsCategory, item2: NewsCategory): Int {
        return compareSortOrder(item1, item2)
    }

    fun compareSortOrder(item1: NewsCategory, item2: NewsCategory): Int {
        return item1.sortOrder - item2.sortOrder
    }

}
