/*
 * Supplies one stateless callback object that receives a WebAPIResponse and discards it.
 */
package com.dornera.mainSDK.viewmodels.contacts

import com.dornera.mainSDK.data.models.network.WebAPIResponse

/**
 * An empty block [WebAPIResponse] callback.
 */
internal object IgnoreResponse : (WebAPIResponse) -> Unit {
    /**
     * Empty body: success and failure responses are dropped alike.
     */
    override fun invoke(response: WebAPIResponse) { }
}
