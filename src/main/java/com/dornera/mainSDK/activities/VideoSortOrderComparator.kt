/*
 * Orders videos by ascending sortOrder using the difference of the two values, so lower values
 * come first.
 */
package com.dornera.mainSDK.activities

import com.dornera.mainSDK.models.sharable.Video

internal class VideoSortOrderComparator : Comparator<Video> {

    override fun compare(left: Video, right: Video): Int {
        return left.compareBySortOrder(right)
    }

    private fun Video.compareBySortOrder(other: Video) = this.sortOrder - other.sortOrder

    companion object {
        val instance = VideoSortOrderComparator()
    }
}
