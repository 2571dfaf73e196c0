/*
 * Orders training video categories ascending by sortOrder. The fetched category list is sorted
 * with it before the "none" entry is appended.
 */
package com.dornera.mainSDK.fragments

import com.dornera.mainSDK.models.help.TrainingVideoCategory
import java.util.Comparator

/** Compares Category objects by sort order */
internal object CategorySortOrderComparator : Comparator<TrainingVideoCategory> {
    override fun compare(item1: TrainingVideoCategory, item2: TrainingVideoCategory): Int {
        return compareSortOrder(item1, item2)
    }

    private fun compareSortOrder(category1: TrainingVideoCategory, category2: TrainingVideoCategory): Int {
        // The result is the difference; for example, sortOrder 3 against 5 gives -2, so the first
        // comes first.
        return category1.sortOrder - category2.sortOrder
    }
}
