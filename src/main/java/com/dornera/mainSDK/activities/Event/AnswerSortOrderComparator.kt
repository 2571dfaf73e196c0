/*
 * Orders event answers by ascending sortOrder, using the difference's sign.
 */
package com.dornera.mainSDK.activities.Event

import com.dornera.mainSDK.models.events.EventAnswer

internal object AnswerSortOrderComparator : Comparator<EventAnswer> {
    override fun compare(a1: EventAnswer, a2: EventAnswer) : Int {
        return a1.sortOrder - a2.sortOrder
    }
}
