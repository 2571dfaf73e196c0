/*
 * Another GET request for a JSON object with a Basic Authorization header taken from the session
 * user, building the same headers as BasicAuthJsonObjectRequest. The HTTP status of each reply
 * that reaches parsing is written into the shared WebAPIResponse, where the caller can read it
 * after a listener runs.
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
 * Basic Auth JSON Object Request; records status code.
 */
class BasicAuthJsonObjectRetryRequest(
    url: String,
    private val webResponse: WebAPIResponse,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(Method.GET, url, null, listener, errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
        // A null response is recorded as status 0 before the base class parses the body.
        webResponse.status = response?.statusCode ?: 0

        return super.parseNetworkResponse(response)
    }

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()

        // If no user is signed in, empty strings are used for both credentials.
        val username = UserSessionManager.getInstance().getCurrentUser()?.username ?: ""
        val password = UserSessionManager.getInstance().getCurrentUser()?.password ?: ""
        headers["Authorization"] = WebApiClient.getInstance().buildBasicAuthHeader(username, password)

        return headers
    }
}
