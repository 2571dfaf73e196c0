/*
 * Callback for a tap on an event resource's download icon.
 */
package app.events.ui

import com.dornera.mainSDK.data.models.events.EventResource

interface EventResourceListener {
    fun onResourceClick(resource: EventResource)
}
