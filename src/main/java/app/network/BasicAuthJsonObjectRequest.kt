/*
 * Sends a GET request expecting a JSON object, with a Basic Authorization header built from the
 * current session user, and writes the reply's HTTP status into a shared WebAPIResponse. Volley
 * calls getHeaders before sending and calls parseNetworkResponse on its worker thread, so the
 * caller can read webResponse.status once a listener fires.
 */
package app.network

import app.core.UserSessionManager
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import org.json.JSONObject
import java.util.HashMap

/**
 * Basic Auth JSON Object Request.
 * Records status code and injects Basic Auth from UserSessionManager.
 */
class BasicAuthJsonObjectRequest(
    url: String,
    private val webResponse: WebAPIResponse,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(
    Method.GET,
    url,
    null,
    listener,
    errorListener
) {

    override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
        // A null response stores 0, so 0 means no status was seen; body parsing is left to
        // JsonObjectRequest.
        webResponse.status = response?.statusCode ?: 0

        return super.parseNetworkResponse(response)
    }

    override fun getHeaders(): MutableMap<String, String> {
        // The returned map holds only the Authorization header.
        val headers = HashMap<String, String>()

        // With no current user, both credentials fall back to empty strings and the header is
        // still sent.
        val username = UserSessionManager.getInstance().getCurrentUser()?.username ?: ""
        val password = UserSessionManager.getInstance().getCurrentUser()?.password ?: ""
        headers["Authorization"] = WebApiClient.getInstance().buildBasicAuthHeader(username, password)

        return headers
    }
}
