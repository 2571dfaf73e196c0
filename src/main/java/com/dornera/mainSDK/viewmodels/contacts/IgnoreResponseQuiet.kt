/*
 * Supplies one stateless callback object that accepts a WebAPIResponse and ignores it.
 */
package com.dornera.mainSDK.viewmodels.contacts

import com.dornera.mainSDK.data.models.network.WebAPIResponse

/**
 * An empty block [WebAPIResponse] callback.
 */
internal object IgnoreResponseQuiet : (WebAPIResponse) -> Unit {
    /**
     * Reads nothing from the response, so any outcome is dropped.
     */
    override fun invoke(response: WebAPIResponse) { }
}
