/*
 * Holds an event image URL and theme key, both null until assigned.
 */
package com.dornera.mainSDK.data.models.events

class EventTab {
    var eventImageUrl: String? = null
    var themePK: String? = null
}
