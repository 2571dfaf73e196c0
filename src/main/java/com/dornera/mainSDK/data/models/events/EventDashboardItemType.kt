/*
 * Lists the dashboard tile kinds; by default Gson matches JSON strings to these constant names.
 */
package com.dornera.mainSDK.data.models.events

enum class EventDashboardItemType {
    AGENDA,
    MY_SCHEDULE,
    SPEAKERS,
    VENUE_MAP,
    MATERIALS,
    SURVEYS_POLLS,
    ANNOUNCEMENTS,
    SPONSORS,
    TICKET,
    QR,
    MENU_ACTIONS
}
