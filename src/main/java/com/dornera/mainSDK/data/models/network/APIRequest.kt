/*
 * Bundles an outgoing call's method, URL, JSON params and response callback.
 */
package com.dornera.mainSDK.data.models.network

import org.json.JSONObject

data class APIRequest(
    var method: Int = 1,
    var url: String? = null,
    var params: JSONObject? = null,
    var callback: (WebAPIResponse) -> Unit = {}
)
