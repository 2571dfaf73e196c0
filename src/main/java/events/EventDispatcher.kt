/*
 * Hands out EventBus's default instance, so every caller shares the same bus.
 */
package events

import de.greenrobot.event.EventBus

/**
 * The app-wide event bus: events posted here reach every subscriber registered on it.
 */
object EventDispatcher {
    @JvmStatic
    fun getInstance(): EventBus = EventBus.getDefault()
}
