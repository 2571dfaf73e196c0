/*
 * Discards any WebAPIResponse handed to it, for callers that need a callback but not the result.
 */
package com.dornera.mainSDK.fragments

import com.dornera.mainSDK.data.models.network.WebAPIResponse

internal object ResponseIgnorer4 : (WebAPIResponse) -> Unit {
    override fun invoke(response: WebAPIResponse) = ignoreResponse(response)
    fun ignoreResponse(response: WebAPIResponse) = Unit
}
