/*
 * Sends a JSON-object request with a method, body and header map chosen by the caller, and copies
 * the HTTP status of each reply that reaches parsing into a shared WebAPIResponse for the caller
 * to read.
 */
package app.network

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import org.json.JSONObject

/**
 * JSON Object request with custom headers; records status code.
 */
class HeadersJsonObjectRequest(
    method: Int,
    url: String,
    jsonRequest: JSONObject?,
    private val requestHeaders: Map<String, String>,
    private val webResponse: WebAPIResponse,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
        // Status 0 stands for a null response; parsing itself is unchanged.
        webResponse.status = response?.statusCode ?: 0

        return super.parseNetworkResponse(response)
    }

    override fun getHeaders(): Map<String, String> {
        // The headers are fixed at construction, and the same map is returned on every call.
        return requestHeaders
    }
}
