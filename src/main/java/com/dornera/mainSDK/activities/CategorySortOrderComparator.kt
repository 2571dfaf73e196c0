/*
 * Orders video categories by ascending sortOrder; a negative result from subtracting the two
 * values puts the left category first (sortOrder 2 before 5).
 */
package com.dornera.mainSDK.activities

import com.dornera.mainSDK.models.sharable.VideoCampaignCategory

internal class CategorySortOrderComparator : Comparator<VideoCampaignCategory> {

    override fun compare(left: VideoCampaignCategory, right: VideoCampaignCategory): Int {
        return left.compareBySortOrder(right)
    }

    private fun VideoCampaignCategory.compareBySortOrder(other: VideoCampaignCategory) = this.sortOrder - other.sortOrder

    companion object {
        val instance = CategorySortOrderComparator()
    }
}
