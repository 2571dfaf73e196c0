package com.dornera.mainSDK.activities.Event

import com.dornera.mainSDK.data.models.events.EventAnnouncement

internal object AnnouncementSeverityComparator : Comparator<EventAnnouncement>
{
    override fun compare(a1: EventAnnouncement, a2: EventAnnouncement): Int
    {
        return compareSeverity(a1, a2)
    }

    private fun compareSeverity(a1: EventAnnouncement, a2: EventAnnouncement): Int
    {
        // An announcement with no priority is treated as severity 0; the more severe comes first.
        val severity1 = a1.priority?.severity ?: 0
        val severity2 = a2.priority?.severity ?: 0
        return severity2.compareTo(severity1)
    }
}
