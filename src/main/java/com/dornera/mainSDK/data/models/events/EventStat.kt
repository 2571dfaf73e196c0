/*
 * Holds a stat value tied to an event key, with an attempts count starting at zero.
 */
package com.dornera.mainSDK.data.models.events

data class EventStat (
    var eventFK: String? = null,
    var statKey: String? = null,
    var value: String? = null,
    var contentKey: String? = null,
    var attempts: Int = 0
)
