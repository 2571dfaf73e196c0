/*
 * Provides a response callback whose body leaves the response unused.
 */
package com.dornera.mainSDK.activities.Event

import com.dornera.mainSDK.data.models.network.WebAPIResponse

internal object AgendaResponseIgnorer
{
    fun handleResponse(response: WebAPIResponse)
    {

    }
}
