/*
 * Sorts optimisms newest first by parsed publish date, placing those whose parsed date is null
 * after dated ones; one shared instance lives in the companion.
 */
package com.dornera.mainSDK.activities

import com.dornera.mainSDK.models.sharable.Optimism
import com.dornera.mainSDK.util.DateUtils
import java.util.Comparator

internal class PublishDateComparator : Comparator<Optimism> {

    override fun compare(firstOptimism: Optimism, secondOptimism: Optimism): Int {
        return comparePublishDates(firstOptimism, secondOptimism)
    }

    private fun comparePublishDates(firstOptimism: Optimism, secondOptimism: Optimism): Int {
        val firstPublishDate = DateUtils.parseDate(firstOptimism.publishDate)
        val secondPublishDate = DateUtils.parseDate(secondOptimism.publishDate)
        // Comparing second to first reverses order: if the first date is later, the result is
        // negative, so it sorts ahead.
        return if (firstPublishDate != null && secondPublishDate != null) {
            secondPublishDate.compareTo(firstPublishDate)
        } else if (firstPublishDate != null) -1
        else if (secondPublishDate != null) 1
        else 0
    }

    companion object {

        val COMPARATOR = PublishDateComparator()
    }
}
