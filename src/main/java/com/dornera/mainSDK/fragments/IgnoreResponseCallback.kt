/*
 * A response callback that discards every WebAPIResponse passed to it.
 */
package com.dornera.mainSDK.fragments

import com.dornera.mainSDK.data.models.network.WebAPIResponse

internal object IgnoreResponseCallback : (WebAPIResponse) -> Unit {
    override fun invoke(result: WebAPIResponse) { /* ignored */
    }
}
