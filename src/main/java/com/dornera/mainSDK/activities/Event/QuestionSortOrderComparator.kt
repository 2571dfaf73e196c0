/*
 * Orders event questions by ascending sortOrder, using the difference's sign.
 */
package com.dornera.mainSDK.activities.Event

import com.dornera.mainSDK.models.events.EventQuestion

internal object QuestionSortOrderComparator : Comparator<EventQuestion> {
    override fun compare(q1: EventQuestion, q2: EventQuestion): Int {
        return q1.sortOrder - q2.sortOrder
    }
}
