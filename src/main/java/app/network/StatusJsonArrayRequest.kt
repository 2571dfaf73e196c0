/*
 * Sends a GET request that parses a JSON array and records the reply's HTTP status, or 0 for a
 * null response, in a WebAPIResponse that the caller keeps and reads after a listener runs.
 */
package app.network

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import org.json.JSONArray

class StatusJsonArrayRequest(
    url: String,
    private val webResponse: WebAPIResponse,
    listener: Response.Listener<JSONArray>,
    errorListener: Response.ErrorListener
) : JsonArrayRequest(
    Method.GET,
    url,
    null,
    listener,
    errorListener
) {

    override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONArray> {
        // ⭐ Record status code
        webResponse.status = response?.statusCode ?: 0

        // --- Parse result as usual ---
        return super.parseNetworkResponse(response)
    }
}
