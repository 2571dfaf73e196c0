/*
 * Callback that ignores the web API response, for calls whose reply is unused.
 */
package com.dornera.mainSDK.ui.activities.Event.EventSpeakerDetails

import com.dornera.mainSDK.data.models.network.WebAPIResponse

internal object NoOpResponseHandler : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) {}
}
