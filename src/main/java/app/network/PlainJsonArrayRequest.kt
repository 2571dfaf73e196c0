/*
 * Sends a GET request for a JSON array and copies the HTTP status into a shared WebAPIResponse
 * before the base class parses the body.
 */
package app.network

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import org.json.JSONArray

/**
 * Plain JSON Array Request - records status code from response.
 */
class PlainJsonArrayRequest(
    url: String,
    private val webResponse: WebAPIResponse,
    listener: Response.Listener<JSONArray>,
    errorListener: Response.ErrorListener
) : JsonArrayRequest(Method.GET, url, null, listener, errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONArray> {
        // A null response leaves status 0 in the shared object.
        webResponse.status = response?.statusCode ?: 0

        return super.parseNetworkResponse(response)
    }
}
