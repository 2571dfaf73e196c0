package com.dornera.mainSDK.ui.activities.Event.EventHappeningNow

import com.dornera.mainSDK.data.models.network.WebAPIResponse

/**
 * Empty callback for fire-and-forget RPC calls.
 */
internal object EmptyResponseCallback : Function1<WebAPIResponse, Unit> {
    /**
     * Called with the server reply and ignores it, so save errors are never seen or retried.
     */
    override fun invoke(response: WebAPIResponse) {
        // Fire-and-forget: no response handling needed
    }
}
