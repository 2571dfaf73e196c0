/*
 * Callback through which the adapter reports a tapped follow icon for an agenda.
 */
package app.agenda

import com.dornera.mainSDK.data.models.events.TalteTix

interface AgendaFollowListener {
    fun onFollowToggled(agenda: TalteTix)
}
