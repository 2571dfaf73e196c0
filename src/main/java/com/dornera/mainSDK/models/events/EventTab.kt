/*
 * Pairs an event image URL with a theme key; Gson maps neither field.
 */
package com.dornera.mainSDK.models.events

class EventTab {

    var eventImageUrl: String? = null
    var themePK: String? = null

}
