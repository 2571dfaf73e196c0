/*
 * Holds one event statistic; attempts starts at zero outside the constructor.
 */
package com.dornera.mainSDK.models.events

class EventStat (

    var eventFK: String?,

    var statKey: String?,
    var value: String?,
    var contentKey: String?
) {
    var attempts: Int = 0
}
