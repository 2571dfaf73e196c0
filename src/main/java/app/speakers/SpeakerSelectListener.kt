/*
 * Callback that receives the speaker whose follow icon was tapped.
 */
package app.speakers

import com.dornera.mainSDK.data.models.events.EventSpeaker

interface SpeakerSelectListener {
    fun onSpeakerSelected(speaker: EventSpeaker)
}
