/*
 * Lists the kinds of tile that an EventDashboardItem names in itemType.
 */
package com.dornera.mainSDK.models.events

/**
 * Dashboard item types
 *
 */
enum class EventDashboardItemType {
    AGENDA, MY_SCHEDULE, SPEAKERS, VENUE_MAP, MATERIALS, SURVEYS_POLLS, ANNOUNCEMENTS, SPONSORS, MENU_ACTIONS
}
