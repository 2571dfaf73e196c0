/*
 * Wraps a JSON web API behind one Kotlin object. Each public endpoint method builds a JSONObject
 * body and adds headers from buildHeaders, then passes both to sendRequest, which queues a Volley
 * request for baseUrl plus the endpoint path. Replies are read on a new thread and handed to the
 * caller's callback through a Handler on the main looper. A 401 while a user is signed in parks
 * the request in pendingRequests, sets authenticating and logs the user out once.
 * retryPendingRequests later resends the parked requests with fresh headers, while a 401 on the
 * authentication calls themselves or a 503 tears the session down through clearSession. A few
 * event methods and loadImage skip this path and use their own URLs, request classes and, for
 * images, a separate queue.
 */
package app.network

import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import app.core.AppManager
import app.core.ContactApi
import app.core.LocaleManager
import app.core.UserSessionManager
import app.events.EventSection
import app.format.DateUtils
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.contacts.Contact
import com.dornera.mainSDK.data.models.contacts.ContactsGroup
import com.dornera.mainSDK.data.models.contacts.LeadOrderRequest
import com.dornera.mainSDK.data.models.images.ImageResponse
import com.dornera.mainSDK.data.models.jmobile.messages.Message
import com.dornera.mainSDK.data.models.messages.Alert
import com.dornera.mainSDK.data.models.network.APIRequest
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.sharable.VideoPlaylist
import com.dornera.mainSDK.data.models.sharable.YouTubeVideo
import com.dornera.mainSDK.data.models.user.Profile
import com.dornera.mainSDK.data.models.user.User
import com.jeunesseglobal.JMobile.R
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object WebApiClient {
    /**
     * Main queue for the JSON calls. Requests tagged with SMApplication.getContext() in
     * sendRequest can be cancelled together through cancelRequests.
     */
    private val requestQueue: RequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(AppManager.application)
    /**
     * Image downloads from loadImage use their own queue, so they wait apart from API calls.
     * cancelRequests cancels tagged requests on both queues.
     */
    private val imageRequestQueue: RequestQueue = com.android.volley.toolbox.Volley.newRequestQueue(AppManager.application)
    /**
     * Read on every sendRequest call, so changing it redirects later calls. That includes parked
     * requests resent by retryPendingRequests, because they store only the relative path. The
     * event methods near the end use a passed-in eventsBaseUrl instead.
     */
    var baseUrl: String = AppManager.getApiBaseUrl()
    /**
     * Used for both JSON and image requests: timeoutSeconds * 1000 gives a 40000 ms timeout.
     */
    private const val timeoutSeconds = 40
    /**
     * Requests parked by queueRequestForAuthentication after a 401, kept in arrival order.
     * retryPendingRequests drains it from the front, and clearPendingRequests or clearSession
     * empty it.
     */
    private val pendingRequests: MutableList<APIRequest> = ArrayList()
    /**
     * Becomes true when the first 401 of a round is parked and stays true until an Authenticate or
     * AuthenticateToken call itself fails with 401. While it is true, further 401s are parked
     * without calling logout again. It is public, so code outside this object can also set or
     * reset it.
     */
    var authenticating: Boolean = false
    /**
     * Read once, when the object is first used, and placed in the User-Agent header built by
     * buildHeaders.
     */
    var appVersionName: String = AppManager.application.packageManager.getPackageInfo(AppManager.application.packageName, 0).versionName

    /**
     * Exposes the object as a static field for Java callers. This field and getInstance both
     * return this same object.
     */
    @JvmField
    val instance: WebApiClient = this

    /**
     * Java-style accessor that returns the same object as instance.
     */
    fun getInstance(): WebApiClient = this

    /**
     * Rebuilt for every request, so the headers reflect the current user and locale at call time.
     * A token that is null on the user, or having no user at all, just leaves that header out.
     * Example: app name "App", versionName "2.1" and Android release "14" give the User-Agent
     * "App-2.1___Android-14".
     */
    private fun buildHeaders(): Map<String, String> {
        val headers: HashMap<String, String> = HashMap()
        headers.put("User-Agent", AppManager.application.getString(R.string.app_name) + "-" + appVersionName + "___Android-" + Build.VERSION.RELEASE)
        // getCurrentUser is called again for each header, so each header reads the user as it is
        // at that moment.
        UserSessionManager.getCurrentUser()?.token?.let { headers.put("authenticationToken", it) }
        UserSessionManager.getCurrentUser()?.clientToken?.let { headers.put("clientToken", it) }
        UserSessionManager.getCurrentUser()?.signatureToken?.let { headers.put("signatureToken", it) }
        UserSessionManager.getCurrentUser()?.clientToken?.let { headers.put("jwtToken", it) }
        // Always present. getLangPk is converted to text even when no user is signed in.
        headers.put("preferredLanguage", LocaleManager.getLangPk().toString())
        // Left out when getCultureName2 returns null.
        LocaleManager.getCultureName2()?.let { headers.put("cultureName", it) }
        return headers
    }

    /**
     * The result is "Basic " followed by the Base64 of "user:pass" encoded as UTF-8, on one line
     * (a header value may not hold a line break).
     */
    fun buildBasicAuthHeader(username: String, password: String): String {
        // The receiver splits at the first colon, so a username that contains a colon cannot be
        // told apart from the start of the password.
        val raw = username + ":" + password
        val b64 = Base64.encodeToString(raw.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        return "Basic " + b64
    }

    // method is the Volley request method: 0 = GET, 1 = POST
    private fun sendRequest(method: Int, apiUrl: String, headers: Map<String, String>, params: JSONObject?, response: (WebAPIResponse) -> Unit) {
        // apiUrl is appended to baseUrl as is, with no separator added. Callers build any path ids
        // into apiUrl, so "RenameFolder/" plus 5 targets baseUrl followed by "RenameFolder/5".
        val strUrl: String = baseUrl + apiUrl
        // Created before the request and captured by both the success listener and
        // HeadersJsonObjectRequest. The catch block at the end also hands this same object back if
        // setting up the request throws.
        val result = WebAPIResponse()
        try {
            // Volley calls this listener on its delivery thread. The body is read on a new Thread,
            // and the callback is then posted to the main looper, so successful results reach
            // callers on the main thread.
            val wr = Response.Listener<JSONObject> { json ->
                object : Thread() {
                    public override fun run() {
                        // Only methods 0 and 1 copy fields from the body. Any other method value
                        // passes result through untouched.
                        when (method) {
                            0, 1 -> if (json != null) {
                                // A body lacking "success", "userMessage", "developerMessage" or
                                // "data" leaves that field unset, and the callback still fires.
                                result.success = json.optBoolean("success")
                                // optString with a null fallback gives null when the key is
                                // absent, so only keys that are present overwrite the field.
                                val userMessage: String? = json.optString("userMessage", null)
                                if (userMessage != null) result.userMessage = userMessage
                                val developerMessage: String? = json.optString("developerMessage", null)
                                if (developerMessage != null) result.developerMessage = developerMessage
                                // opt returns the raw value, so data may be a JSONObject, a
                                // JSONArray or a primitive. Consumers must check its type before
                                // using it.
                                val data: Any? = json.opt("data")
                                if (data != null) result.data = data
                            }
                        }
                        // A Handler on the main looper hands the filled result to the caller on
                        // the UI thread.
                        val h: Handler = Handler(Looper.getMainLooper())
                        h.post(Runnable { response(result) })
                    }
                }.start()
            }
            // Builds a fresh WebAPIResponse instead of reusing result, so the error path starts
            // from an empty object.
            val errorListener = Response.ErrorListener { volleyError ->
                val errorResult = WebAPIResponse()
                errorResult.success = false
                // status is the HTTP code when the server answered. It is 0 when there was no
                // network response, such as after a timeout or with no connection.
                errorResult.status = volleyError?.networkResponse?.statusCode ?: 0
                val errorData: ByteArray? = volleyError?.networkResponse?.data
                if (errorData != null) {
                    try {
                        // The error body is read as UTF-8 JSON. If it is not JSON, or if
                        // userMessage is missing, getString throws and the empty catch leaves
                        // userMessage unset.
                        val jerror: JSONObject = JSONObject(String(errorData, Charsets.UTF_8))
                        errorResult.userMessage = jerror.getString("userMessage")
                    } catch (e: Exception) {
                    }
                }
                // A 401 counts as an expired session only while a user is signed in; with no
                // current user the caller gets the 401 result directly from the else branch. For
                // ordinary calls the callback is not posted here. It is stored with the request
                // and runs only when retryPendingRequests resends it.
                if (errorResult.status == 401 && UserSessionManager.getCurrentUser() != null) {
                    // keep the request so it can be sent again once the user is authenticated
                    queueRequestForAuthentication(method, apiUrl, params, response)
                    // queueRequestForAuthentication ignores the two authentication paths, so a 401
                    // on them is not parked. If a round was in progress, the flag is cleared and
                    // the session is torn down on the main thread, and this branch posts no
                    // result. Example: a 401 on GetFolders sets authenticating, and a later 401 on
                    // AuthenticateToken clears it and runs clearSession.
                    if ((apiUrl.equals("Authenticate", ignoreCase = true) || apiUrl.equals("AuthenticateToken", ignoreCase = true)) && authenticating) {
                        authenticating = false
                        val h: Handler = Handler(Looper.getMainLooper())
                        h.post(Runnable { clearSession() })
                    }
                } else {
                    // A 503 ends the session before the caller sees the result, so the callback
                    // runs after the active user and caches have been cleared.
                    if (errorResult.status == 503) {
                        val h: Handler = Handler(Looper.getMainLooper())
                        h.post(Runnable {
                            clearSession()
                            response(errorResult)
                        })
                    } else {
                        // Every other failure, including a 401 with no signed-in user, goes back
                        // to the caller on the main thread.
                        val h: Handler = Handler(Looper.getMainLooper())
                        h.post(Runnable { response(errorResult) })
                    }
                }
            }
            // HeadersJsonObjectRequest receives the header map and the shared result object along
            // with both listeners.
            val jsonObjectRequest = HeadersJsonObjectRequest(method, strUrl, params, headers, result, wr, errorListener)
            // Sets a 40000 ms timeout, 0 retries and a backoff multiplier of 1.0. A request that
            // times out fails once and goes straight to the error listener with status 0.
            jsonObjectRequest.setRetryPolicy(com.android.volley.DefaultRetryPolicy(timeoutSeconds * 1000, 0, 1.0f))
            // cancelRequests matches on this tag, so every request sent from here is cancelled
            // when the session is cleared.
            jsonObjectRequest.setTag(SMApplication.getContext())
            requestQueue.add(jsonObjectRequest)
        } catch (e: Exception) {
            // If creating or queueing the request throws, the callback runs at once on the calling
            // thread, not through the main looper, with the untouched result.
            e.printStackTrace()
            response(result)
        }
    }

    /**
     * Parks a request for resending after re-authentication and starts logout once per round. The
     * two authentication paths are never added, so retryPendingRequests never resends them.
     */
    private fun queueRequestForAuthentication(method: Int, apiUrl: String, params: JSONObject?, response: (WebAPIResponse) -> Unit) {
        if (!apiUrl.equals("Authenticate", ignoreCase = true) && !apiUrl.equals("AuthenticateToken", ignoreCase = true)) {
            val req = APIRequest()
            req.method = method
            req.url = apiUrl
            req.params = params
            // Only method, path, body and callback are kept. Headers are rebuilt at resend time,
            // so the tokens of the newly signed-in user are used.
            req.callback = response
            pendingRequests.add(req)
            // The first parked request of a round sets authenticating and calls logout. Later 401s
            // in the same round only add to the list.
            if (!authenticating) {
                authenticating = true
                UserSessionManager.logout()
            }
        }
    }

    /**
     * The order matters. In-flight requests are cancelled first, so Volley delivers no further
     * responses for them during teardown. Parked requests are dropped next, so
     * retryPendingRequests cannot resend them. Only then are the user and the caches cleared and
     * the listener refreshed.
     */
    private fun clearSession() {
        cancelRequests()
        clearPendingRequests()
        UserSessionManager.clearActiveUser()
        AppManager.clearCaches()
        ContactApi.clearCache()
        // The listener is optional, and nothing is refreshed when none is set.
        UserSessionManager.getListener()?.refresh()
    }

    /**
     * Resends parked requests oldest first, one per recursive call, and stops as soon as the list
     * is empty or no user is signed in. Each send only queues a Volley request, so every parked
     * request goes out without waiting for earlier replies. With three parked requests the method
     * recurses three times and then returns on the empty list.
     */
    fun retryPendingRequests() {
        if (pendingRequests.isEmpty() || UserSessionManager.getCurrentUser() == null) return
        try {
            val req: APIRequest = pendingRequests.get(0)
            val method: Int = req.method
            val url: String? = req.url
            val params: JSONObject? = req.params
            val callback = req.callback
            // A stored null path becomes an empty path, which targets baseUrl itself. Fresh
            // headers are built here from the current user.
            sendRequest(method, url ?: "", buildHeaders(), params, callback)
            // The entry is removed only after sendRequest returns. If anything throws first, the
            // catch ends the loop, and that entry and the rest stay parked for the next call.
            pendingRequests.removeAt(0)
            retryPendingRequests()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Signs in with credentials. Null arguments are left out of the body, while DeviceOS, DeviceID
     * and AppVersion are always sent. The reply goes through sendRequest like any other call, but
     * a 401 here is never parked.
     */
    fun authenticate(username: String?, password: String?, mobilePushToken: String?, preferredLanguage: String?, response: (WebAPIResponse) -> Unit) {
        var deviceId: String? = AppManager.getDeviceId()
        if (deviceId == null || deviceId.isBlank()) {
            // A missing or blank stored device id is replaced by a new random UUID for this call
            // only. Nothing here saves it, so the next call without a stored id sends a different
            // value.
            deviceId = UUID.randomUUID().toString()
        }
        val params: JSONObject = JSONObject()
        if (username != null) params.put("UserName", username)
        if (password != null) params.put("Password", password)
        if (mobilePushToken != null) params.put("MobilePushToken", mobilePushToken)
        params.put("DeviceOS", "android")
        params.put("DeviceID", deviceId)
        params.put("AppVersion", AppManager.application.getVersionName())
        if (preferredLanguage != null) params.put("DeviceCultureName", preferredLanguage)
        // Uses the current headers, which may still hold the tokens of the previous user.
        sendRequest(1, "Authenticate", buildHeaders(), params, response)
    }

    /**
     * Sends the same device fields as authenticate, but identifies the user by clientToken instead
     * of username and password, and sends no culture name.
     */
    fun authenticateToken(clientToken: String?, mobilePushToken: String?, response: (WebAPIResponse) -> Unit) {
        var deviceId: String? = AppManager.getDeviceId()
        if (deviceId == null || deviceId.isBlank()) {
            deviceId = UUID.randomUUID().toString()
        }

        // apply builds the body in place, and the let blocks add ClientToken and MobilePushToken
        // only when they are not null.
        val params = JSONObject().apply {
            clientToken?.let { put("ClientToken", it) }
            mobilePushToken?.let { put("MobilePushToken", it) }
            put("DeviceOS", "android")
            put("DeviceID", deviceId)
            put("AppVersion", AppManager.application.getVersionName())
        }

        sendRequest(1, "AuthenticateToken", buildHeaders(), params, response)
    }

    /**
     * Takes no body. Like nearly every call here it is sent with method 1 (POST), and the path
     * alone selects the operation.
     */
    fun getFolders(response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "GetFolders", buildHeaders(), null, response)
    }

    /**
     * The folder id goes in the path and the new name in the body.
     */
    fun renameFolder(folderId: Int, newName: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("Name", newName)
        sendRequest(1, "RenameFolder/$folderId", buildHeaders(), params, response)
    }

    /**
     * The folder id travels only in the path, and no body is sent.
     */
    fun deleteFolder(folderId: Int, response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "DeleteFolder/$folderId", buildHeaders(), null, response)
    }

    /**
     * The parent id is always sent, whatever its value.
     */
    fun createFolder(name: String, parentFolderId: Int, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("Name", name)
        params.put("ParentFolderId", parentFolderId)
        sendRequest(1, "CreateFolder", buildHeaders(), params, response)
    }

    /**
     * ContentKey and CultureName are optional and left out when null. The other three values are
     * always sent.
     */
    fun changeStat(mainPK: String, key: String, value: String, contentKey: String?, cultureName: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("StatKey", key)
        params.put("Value", value)
        params.put("MainPK", mainPK)
        if (contentKey != null) params.put("ContentKey", contentKey)
        if (cultureName != null) params.put("CultureName", cultureName)
        sendRequest(1, "ChangeStat", buildHeaders(), params, response)
    }

    fun addSupportRequest(mainFK: String, message: String, deviceModel: String, deviceOS: String, deviceLanguage: String, appVersion: String, username: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("MainFK", mainFK)
        params.put("Message", message)
        params.put("DeviceModel", deviceModel)
        // deviceOS gets an "Android " prefix, so "14" is sent as "Android 14". deviceLanguage is
        // sent under CultureName.
        params.put("DeviceOS", "Android " + deviceOS)
        params.put("CultureName", deviceLanguage)
        params.put("AppVersion", appVersion)
        params.put("Username", username)
        sendRequest(1, "AddSupportRequest", buildHeaders(), params, response)
    }

    fun addResponseToSupportRequest(mainFK: String, mobileApp_supportRequestFK: String, message: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("MainFK", mainFK)
        params.put("MobileApp_SupportRequestFK", mobileApp_supportRequestFK)
        params.put("Message", message)
        sendRequest(1, "AddResponseToSupportRequest", buildHeaders(), params, response)
    }

    /**
     * The folder id is the only input and travels in the path; no body is sent.
     */
    fun deleteAllMessages(messageFolderID: Int, response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "DeleteAllMessages/" + messageFolderID, buildHeaders(), null, response)
    }

    /**
     * Both ids go in the path, so folder 2 and message 9001 give GetUserMessage/2/9001.
     */
    fun getUserMessage(messageFolderID: Int, messagePK: Long, response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "GetUserMessage/" + messageFolderID + "/" + messagePK, buildHeaders(), null, response)
    }

    /**
     * Paging values are sent as strings, and IsFavorite only when it is not null, so null means no
     * favourite filter. Username comes from the current user. With no user the value is null, and
     * put removes the key.
     */
    fun getUserMessages(messageFolderID: Int, isFavorite: Boolean?, currentPage: Int, pageSize: Int, searchTerm: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("Username", UserSessionManager.getCurrentUser()?.username)
        params.put("PageNumber", currentPage.toString())
        params.put("PageSize", pageSize.toString())
        if (isFavorite != null) params.put("IsFavorite", isFavorite.toString())
        if (searchTerm != null) params.put("SearchTerm", searchTerm)
        sendRequest(1, "GetUserMessages/" + messageFolderID, buildHeaders(), params, response)
    }

    /**
     * Wraps the single message in a list and delegates, so the rules of updateMessages apply.
     */
    fun updateMessage(messageFolderID: Int, message: Message, isDeleted: Boolean, response: (WebAPIResponse) -> Unit) {
        val messages: ArrayList<Message> = ArrayList()
        messages.add(message)
        updateMessages(messageFolderID, messages, isDeleted, response)
    }

    /**
     * Unlike updateMessages, MessagePKs is always sent here, even as an empty array.
     */
    fun moveMessages(messageFolderID: Int, messages: ArrayList<Message>, response: (WebAPIResponse) -> Unit) {
        val pkListJson: JSONArray = JSONArray()
        for (message: Message in messages) {
            pkListJson.put(message.mailboxId)
        }
        val params: JSONObject = JSONObject()
        // toString is applied after the safe call, so with no current user the text "null" is sent
        // instead of the key being left out.
        params.put("MainFK", UserSessionManager.getCurrentUser()?.mainPK.toString())
        params.put("MessagePKs", pkListJson)
        sendRequest(1, "MoveMessages/$messageFolderID", buildHeaders(), params, response)
    }

    /**
     * MessagePKs is left out when the list is empty. IsDeleted is sent as the string "true" or
     * "false".
     */
    fun updateMessages(messageFolderID: Int, messages: ArrayList<Message>, isDeleted: Boolean, response: (WebAPIResponse) -> Unit) {
        val pkListJson: JSONArray = JSONArray()
        for (message: Message in messages) {
            pkListJson.put(message.mailboxId)
        }
        val params: JSONObject = JSONObject()
        if (pkListJson.length() > 0) params.put("MessagePKs", pkListJson)
        params.put("MainFK", UserSessionManager.getCurrentUser()?.mainPK.toString())
        params.put("IsDeleted", isDeleted.toString())
        sendRequest(1, "UpdateMessages/$messageFolderID", buildHeaders(), params, response)
    }

    /**
     * Posts to the same UpdateMessages path as updateMessages, but with IsFavorite and IsRead
     * instead of IsDeleted. Each flag is sent only when not null, so a call can set just one of
     * the two.
     */
    fun updateMessagesFavoriteRead(messageFolderID: Int, messages: ArrayList<Message>, isRead: Boolean?, isFavorite: Boolean?, response: (WebAPIResponse) -> Unit) {
        val pkListJson: JSONArray = JSONArray()
        for (message: Message in messages) {
            pkListJson.put(message.mailboxId)
        }
        val params: JSONObject = JSONObject()
        if (pkListJson.length() > 0) params.put("MessagePKs", pkListJson)
        params.put("MainFK", UserSessionManager.getCurrentUser()?.mainPK.toString())
        if (isFavorite != null) params.put("IsFavorite", isFavorite.toString())
        if (isRead != null) params.put("IsRead", isRead.toString())
        sendRequest(1, "UpdateMessages/" + messageFolderID, buildHeaders(), params, response)
    }

    /**
     * getCultureName2 can return null (buildHeaders guards for it), and put with null removes the
     * key, so the body may then be empty.
     */
    fun getLeadContactTypes(response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("DeviceCultureName", LocaleManager.getCultureName2())
        sendRequest(1, "GetLeadContactTypes", buildHeaders(), params, response)
    }

    /**
     * Every filter is optional. Search, offset and rows are sent only when not null, and each list
     * becomes a JSON array only when the list itself is not null, so an empty list still sends an
     * empty array. ShouldGetShortLeads is always sent as a boolean.
     */
    fun getUserLeads(contactTypes: ArrayList<Int>?, getShortLeads: Boolean, statusFKs: ArrayList<Long>?, searchString: String?, offset: Int?, rows: Int?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("ShouldGetShortLeads", getShortLeads)
        if (searchString != null) params.put("SearchString", searchString)
        if (offset != null) params.put("Offset", offset)
        if (rows != null) params.put("Rows", rows)
        if (contactTypes != null) {
            val contactTypesJSON: JSONArray = JSONArray()
            for (contactType in contactTypes) {
                contactTypesJSON.put(contactType)
            }
            params.put("ContactTypes", contactTypesJSON)
        }
        if (statusFKs != null) {
            val statusFKsJSON: JSONArray = JSONArray()
            for (statusFK in statusFKs) {
                statusFKsJSON.put(statusFK)
            }
            // The status list goes under the singular key StatusFK.
            params.put("StatusFK", statusFKsJSON)
        }
        sendRequest(1, "GetUserLeads", buildHeaders(), params, response)
    }

    /**
     * ShouldGetShortLead is sent as a JSON boolean, not as a string.
     */
    fun getUserLead(leadPK: String, getShortLead: Boolean, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        params.put("ShouldGetShortLead", getShortLead)
        sendRequest(1, "GetUserLead", buildHeaders(), params, response)
    }

    fun getGroupsForLead(leadPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        sendRequest(1, "GetGroupsForLead", buildHeaders(), params, response)
    }

    /**
     * Sends the leadPK of each contact. addLeadPKsToLeadGroup posts to the same path with raw id
     * strings instead.
     */
    fun addContactsToLeadGroup(groupPK: String, contacts: ArrayList<Contact>, response: (WebAPIResponse) -> Unit) {
        val pkListJson: JSONArray = JSONArray()
        for (contact: Contact in contacts) {
            pkListJson.put(contact.leadPK)
        }
        val params: JSONObject = JSONObject()
        params.put("GroupPK", groupPK)
        params.put("LeadPKs", pkListJson)
        sendRequest(1, "AddLeadsToLeadGroup", buildHeaders(), params, response)
    }

    /**
     * Same request as addContactsToLeadGroup, built from id strings instead of Contact objects.
     */
    fun addLeadPKsToLeadGroup(groupPK: String, contactsPKs: ArrayList<String>, response: (WebAPIResponse) -> Unit) {
        val pkListJson: JSONArray = JSONArray()
        for (contact: String in contactsPKs) {
            pkListJson.put(contact)
        }
        val params: JSONObject = JSONObject()
        params.put("GroupPK", groupPK)
        params.put("LeadPKs", pkListJson)
        sendRequest(1, "AddLeadsToLeadGroup", buildHeaders(), params, response)
    }

    /**
     * Removal counterpart of addContactsToLeadGroup, using the leadPK of each contact.
     */
    fun removeContactsFromLeadGroup(groupPK: String, contacts: ArrayList<Contact>, response: (WebAPIResponse) -> Unit) {
        val pkListJson: JSONArray = JSONArray()
        for (contact: Contact in contacts) {
            pkListJson.put(contact.leadPK)
        }
        val params: JSONObject = JSONObject()
        params.put("GroupPK", groupPK)
        params.put("LeadPKs", pkListJson)
        sendRequest(1, "RemoveLeadsFromLeadGroup", buildHeaders(), params, response)
    }

    /**
     * Same request as removeContactsFromLeadGroup, built from id strings.
     */
    fun removeLeadPKsFromLeadGroup(groupPK: String, contacts: ArrayList<String>, response: (WebAPIResponse) -> Unit) {
        val pkListJson: JSONArray = JSONArray()
        for (contact: String in contacts) {
            pkListJson.put(contact)
        }
        val params: JSONObject = JSONObject()
        params.put("GroupPK", groupPK)
        params.put("LeadPKs", pkListJson)
        sendRequest(1, "RemoveLeadsFromLeadGroup", buildHeaders(), params, response)
    }

    fun getLeadGroups(response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "GetLeadGroups", buildHeaders(), null, response)
    }

    fun getLeadGroup(groupPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("GroupPK", groupPK)
        sendRequest(1, "GetLeadGroup", buildHeaders(), params, response)
    }

    /**
     * Ids are sent as numbers in GroupPKs. deleteLeadGroup removes a single group by string id
     * through a different path.
     */
    fun deleteLeadGroups(groupPKs: ArrayList<Long>, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        val pkListJson: JSONArray = JSONArray()
        for (group: Long in groupPKs) {
            pkListJson.put(group)
        }
        params.put("GroupPKs", pkListJson)
        sendRequest(1, "DeleteLeadGroups", buildHeaders(), params, response)
    }

    fun deleteLeadGroup(groupPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("GroupPK", groupPK)
        sendRequest(1, "DeleteLeadGroup", buildHeaders(), params, response)
    }

    /**
     * GroupPK is always sent; Name and Description only when not null.
     */
    fun addUpdateLeadGroup(contactsGroup: ContactsGroup, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("GroupPK", contactsGroup.groupPK)
        if (contactsGroup.name != null) params.put("Name", contactsGroup.name)
        if (contactsGroup.description != null) params.put("Description", contactsGroup.description)
        sendRequest(1, "AddUpdateLeadGroup", buildHeaders(), params, response)
    }

    /**
     * Builds the lead body field by field and leaves out every null text field.
     */
    fun addUpdateUserLead(contact: Contact, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        // A leadPK of 0 leaves LeadPK out. Any other value is sent as text, so 57 becomes "57".
        if (contact.leadPK != 0L) params.put("LeadPK", contact.leadPK.toString())
        // An originFK of 0 is sent as LeadOriginFK 1, and any other value, such as 4, is sent
        // unchanged.
        if (contact.originFK == 0L) params.put("LeadOriginFK", 1) else params.put("LeadOriginFK", contact.originFK)
        params.put("StatusFK", contact.statusFK)
        if (contact.cultureName != null) params.put("CultureName", contact.cultureName)
        if (contact.firstName != null) params.put("FirstName", contact.firstName)
        if (contact.lastName != null) params.put("LastName", contact.lastName)
        if (contact.address1 != null) params.put("Address1", contact.address1)
        if (contact.city != null) params.put("City", contact.city)
        if (contact.state != null) params.put("State", contact.state)
        if (contact.postalCode != null) params.put("PostalCode", contact.postalCode)
        if (contact.country != null) params.put("Country", contact.country)
        if (contact.phone1 != null) params.put("Phone1", contact.phone1)
        if (contact.phone2 != null) params.put("Phone2", contact.phone2)
        if (contact.email != null) params.put("Email", contact.email)
        if (contact.dateOfBirth != null) params.put("DateOfBirth", contact.dateOfBirth)
        sendRequest(1, "AddUpdateUserLead", buildHeaders(), params, response)
    }

    fun deleteUserLead(leadPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        sendRequest(1, "DeleteUserLead", buildHeaders(), params, response)
    }

    /**
     * Collects the leadPK of each contact into LeadPKs. An empty list sends an empty array.
     */
    fun deleteUserLeads(contacts: ArrayList<Contact>, response: (WebAPIResponse) -> Unit) {
        val pkListJson: JSONArray = JSONArray()
        for (contact: Contact in contacts) {
            pkListJson.put(contact.leadPK)
        }
        val params: JSONObject = JSONObject()
        params.put("LeadPKs", pkListJson)
        sendRequest(1, "DeleteUserLeads", buildHeaders(), params, response)
    }

    fun getLeadSampleOrders(response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "GetLeadSampleOrders", buildHeaders(), null, response)
    }

    fun getLeadSampleOrder(samplePageLeadOrderPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("SamplePageLeadOrderPK", samplePageLeadOrderPK)
        sendRequest(1, "GetLeadSampleOrder", buildHeaders(), params, response)
    }

    /**
     * Takes an Int id, while getLeadSampleOrder takes the same key as a String.
     */
    fun markLeadSampleOrderFulfilled(samplePageLeadOrderPK: Int, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("SamplePageLeadOrderPK", samplePageLeadOrderPK)
        sendRequest(1, "MarkLeadSampleOrderFulfilled", buildHeaders(), params, response)
    }

    /**
     * With a null leadPK the body is an empty object.
     */
    fun getLeadVideoStats(leadPK: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        leadPK?.let { params.put("LeadPK", it) }
        sendRequest(1, "GetLeadVideoStats", buildHeaders(), params, response)
    }

    /**
     * As in getLeadContactTypes, a null culture leaves the key out.
     */
    fun getLeadStatuses(response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("DeviceCultureName", LocaleManager.getCultureName2())
        sendRequest(1, "GetLeadStatuses", buildHeaders(), params, response)
    }

    fun getPelraTecPath(leadPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        sendRequest(1, "GetPelraTecPath", buildHeaders(), params, response)
    }

    /**
     * keyContext is sent under ContentKey, and only when it is not null.
     */
    fun addLeadLog(leadPK: String, logType: String, keyContext: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        params.put("LogType", logType)
        if (keyContext != null) params.put("ContentKey", keyContext)
        sendRequest(1, "AddLeadLog", buildHeaders(), params, response)
    }

    fun getLeadLogs(leadPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        sendRequest(1, "GetLeadLogs", buildHeaders(), params, response)
    }

    fun getPelleVel(leadPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        sendRequest(1, "GetPelleVel", buildHeaders(), params, response)
    }

    fun deleteLeadNote(leadPK: String, notePK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        params.put("NotePK", notePK)
        sendRequest(1, "DeleteLeadNote", buildHeaders(), params, response)
    }

    /**
     * A notePK of 0 leaves NotePK out, and a null content leaves Content out.
     */
    fun addUpdateLeadNote(leadPK: String, notePK: Long, content: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        if (notePK != 0L) params.put("NotePK", notePK)
        if (content != null) params.put("Content", content)
        sendRequest(1, "AddUpdateLeadNote", buildHeaders(), params, response)
    }

    /**
     * dateToSend is passed through exactly as given; no date formatting happens here.
     */
    fun scheduleLeadReminder(leadPK: String, title: String, message: String, dateToSend: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        params.put("Title", title)
        params.put("Message", message)
        params.put("DateToSend", dateToSend)
        sendRequest(1, "ScheduleLeadReminder", buildHeaders(), params, response)
    }

    /**
     * The lead id goes under LeadFK here, not LeadPK.
     */
    fun getReminders(leadPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadFK", leadPK)
        sendRequest(1, "GetReminders", buildHeaders(), params, response)
    }

    /**
     * Reminder ids are sent as strings in one array.
     */
    fun deleteReminders(reminderPKs: ArrayList<String>, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        val pkListJson: JSONArray = JSONArray()
        for (pk: String in reminderPKs) {
            pkListJson.put(pk)
        }
        params.put("ReminderPKs", pkListJson)
        sendRequest(1, "DeleteReminders", buildHeaders(), params, response)
    }

    fun getClientContacts(response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "GetClientContacts", buildHeaders(), null, response)
    }

    /**
     * contactPK is sent under MainLeadFK. A null contactPK sends an empty body.
     */
    fun getContactOrderHistory(contactPK: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (contactPK != null) params.put("MainLeadFK", contactPK)
        sendRequest(1, "GetContactOrderHistory", buildHeaders(), params, response)
    }

    /**
     * A null orderId is sent as an empty string instead of being left out.
     */
    fun getContactOrder(leadOrderRequest: LeadOrderRequest, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("ContactId", leadOrderRequest.contactId)
        params.put("ContactTypeID", leadOrderRequest.contactTypeId)
        params.put("OrderID", leadOrderRequest.orderId ?: "")
        sendRequest(1, "GetContactOrder", buildHeaders(), params, response)
    }

    /**
     * The culture comes from getLocale, not from getCultureName2 as in the lead calls.
     */
    fun getNewsFeedCategories(response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("DeviceCultureName", LocaleManager.getLocale())
        sendRequest(1, "GetNewsFeedCategories", buildHeaders(), params, response)
    }

    fun getOptimismCategories(culture: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (culture != null) params.put("DeviceCultureName", culture)
        sendRequest(1, "GetOptimismCategories", buildHeaders(), null, response)
    }

    /**
     * The defaults allow a call with only a callback: no last article, no categories, no title and
     * 30 items. A null lastArticleFK is removed by put, and CategoryKeys is always sent, even when
     * empty.
     */
    fun getSmartNewsFeed(lastArticleFK: Int? = null, categoryKeys: List<String> = emptyList(), title: String? = null, length: Int = 30, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LastArticleFK", lastArticleFK)
        params.put("Length", length)
        val categoryKeysJSON: JSONArray = JSONArray()
        for (categoryKey: String in categoryKeys) {
            categoryKeysJSON.put(categoryKey)
        }
        params.put("CategoryKeys", categoryKeysJSON)
        // (title ?: "") turns null into an empty string, so both null and "" skip Title.
        if ((title ?: "").length > 0) {
            params.put("Title", title)
        }
        sendRequest(1, "GetSmartNewsFeed", buildHeaders(), params, response)
    }

    /**
     * Both dates are optional, but the culture is always attached.
     */
    fun getUserAppStats(startDate: String?, endDate: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (startDate != null) params.put("StartDate", startDate)
        if (endDate != null) params.put("EndDate", endDate)

        val culture = LocaleManager.getLocale()
        params.put("DeviceCultureName", culture)
        sendRequest(1, "GetUserAppStats", buildHeaders(), params, response)
    }

    /**
     * Both dates are optional and sent as given.
     */
    fun getUserRenmeNex(startDate: String?, endDate: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (startDate != null) params.put("StartDate", startDate)
        if (endDate != null) params.put("EndDate", endDate)
        sendRequest(1, "GetUserRenmeNex", buildHeaders(), params, response)
    }

    fun getUserVideoStats(startDate: String?, endDate: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (startDate != null) params.put("StartDate", startDate)
        if (endDate != null) params.put("EndDate", endDate)
        sendRequest(1, "GetUserVideoStats", buildHeaders(), params, response)
    }

    fun getLeadRenmeNex(leadPK: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (leadPK != null) params.put("LeadPK", leadPK)
        sendRequest(1, "GetLeadRenmeNex", buildHeaders(), params, response)
    }

    fun getLanguages(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetLanguages", buildHeaders(), null, response) }
    /**
     * FilterActive goes out as the string "true" or "false", not as a JSON boolean.
     */
    fun getCountriesAndStates(FilterActive: Boolean, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("FilterActive", FilterActive.toString())
        sendRequest(1, "GetCountriesAndStates", buildHeaders(), params, response)
    }
    /**
     * The culture is optional here, so a null culture sends an empty object.
     */
    fun getVideoCategories(culture: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (culture != null) {
            params.put("DeviceCultureName", culture)
        }
        sendRequest(1, "GetVideoCategories", buildHeaders(), params, response)
    }
    fun getVideos(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetVideos", buildHeaders(), null, response) }
    fun getTrainingVideos(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetTrainingVideos", buildHeaders(), null, response) }
    fun getWelcomeVideos(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetWelcomeVideos", buildHeaders(), null, response) }
    fun getProductCategories(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetProductCategories", buildHeaders(), null, response) }
    /**
     * Same optional-culture pattern as getVideoCategories.
     */
    fun getEmailCampaignCategories(culture: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (culture != null) {
            params.put("DeviceCultureName", culture)
        }
        sendRequest(1, "GetEmailCampaignCategories", buildHeaders(), params, response)
    }
    fun getTrainingVideoCategories(culture: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (culture != null) {
            params.put("DeviceCultureName", culture)
        }
        sendRequest(1, "GetTrainingVideoCategories", buildHeaders(), params, response)
    }
    fun getEmailMessageCategories(culture: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (culture != null) {
            params.put("DeviceCultureName", culture)
        }
        sendRequest(1, "GetEmailMessageCategories", buildHeaders(), params, response)
    }
    fun getOptimismLibrary(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetOptimismLibrary", buildHeaders(), null, response) }
    fun getUpcomingEvents(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetUpcomingEvents", buildHeaders(), null, response) }
    /**
     * dayRange is passed as text, exactly as given.
     */
    fun getRegisteredEvents(dayRange: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("DayRange", dayRange)
        sendRequest(1, "GetRegisteredEvents", buildHeaders(), params, response)
    }
    fun getAlertTypes(response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("DeviceCultureName", LocaleManager.getLocale())
        sendRequest(1, "GetAlertTypes", buildHeaders(), params, response)
    }

    fun getMobileMenuActions(response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("DeviceCultureName", LocaleManager.getLocale())
        sendRequest(1, "GetMobileMenuActions", buildHeaders(), params, response)
    }

    fun getUserAlerts(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetUserAlerts", buildHeaders(), null, response) }
    /**
     * Collects the alertPK of each alert. markUserAlertsAsRead builds the same body for a
     * different path.
     */
    fun deleteUserAlerts(alerts: ArrayList<Alert>, response: (WebAPIResponse) -> Unit) {
        val pkListJson: JSONArray = JSONArray()
        for (alert: Alert in alerts) {
            pkListJson.put(alert.alertPK)
        }
        val params: JSONObject = JSONObject()
        params.put("AlertPKs", pkListJson)
        sendRequest(1, "DeleteUserAlerts", buildHeaders(), params, response)
    }

    fun markUserAlertsAsRead(alerts: ArrayList<Alert>, response: (WebAPIResponse) -> Unit) {
        val pkListJson: JSONArray = JSONArray()
        for (alert: Alert in alerts) {
            pkListJson.put(alert.alertPK)
        }
        val params: JSONObject = JSONObject()
        params.put("AlertPKs", pkListJson)
        sendRequest(1, "MarkUserAlertsAsRead", buildHeaders(), params, response)
    }

    /**
     * Sends no body, so only the headers identify the caller.
     */
    fun markAllUserAlertsAsRead(response: (WebAPIResponse) -> Unit) { sendRequest(1, "MarkAllUserAlertsAsRead", buildHeaders(), null, response) }
    fun getUnreadUserAlertCount(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetUnreadUserAlertCount", buildHeaders(), null, response) }
    fun getUnreadMessagesCount(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetUnreadMessagesCount", buildHeaders(), null, response) }
    fun getProfile(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetMobileProfile", buildHeaders(), null, response) }
    /**
     * Every profile field is put without a null check, and put drops any key whose value is null.
     */
    fun saveProfile(profile: Profile, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("FirstName", profile.fname)
        params.put("LastName", profile.lname)
        params.put("DisplayName", profile.displayname)
        params.put("Phone", profile.phone)
        params.put("Email", profile.email)
        params.put("SignatureTitle", profile.title)
        params.put("ProfilePictureURL", profile.profilepicurl)
        params.put("ShowPhone", profile.shouldShowPhone)
        params.put("ShowEmail", profile.shouldShowEmail)
        sendRequest(1, "SaveMobileProfile", buildHeaders(), params, response)
    }

    /**
     * The image must already be Base64 text, because no encoding happens here.
     */
    fun uploadProfilePicture(base64ImageData: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("Base64ImageData", base64ImageData)
        sendRequest(1, "UploadMobileProfilePicture", buildHeaders(), params, response)
    }
    fun uploadLeadProfilePicture(leadPK: String, base64ImageData: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        params.put("Base64ImageData", base64ImageData)
        sendRequest(1, "UploadLeadProfilePicture", buildHeaders(), params, response)
    }
    fun deleteProfilePicture(response: (WebAPIResponse) -> Unit) { sendRequest(1, "DeleteMobileProfilePicture", buildHeaders(), null, response) }
    fun deleteLeadProfilePicture(leadPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        sendRequest(1, "DeleteLeadProfilePicture", buildHeaders(), params, response)
    }
    /**
     * Each field is optional and left out when null, so four nulls send an empty object.
     */
    fun logEventStat(eventFK: String?, statKey: String?, value: String?, contentKey: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (eventFK != null) params.put("EventFK", eventFK)
        if (statKey != null) params.put("StatKey", statKey)
        if (value != null) params.put("Value", value)
        if (contentKey != null) params.put("ContentKey", contentKey)
        sendRequest(1, "LogEventStat", buildHeaders(), params, response)
    }
    /* EVENT APP */
    fun getMyEvents(response: (WebAPIResponse) -> Unit) {
        // Sends a fixed op value of "getgroups" in the body.
        val params: JSONObject = JSONObject()
        params.put("op", "getgroups")
        sendRequest(1, "GetMyEvents", buildHeaders(), params, response)
    }

    fun validateEventVideoStreamKey(clientEventID: String, videoStreamKey: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("ClientEventID", clientEventID)
        params.put("VideoStreamKey", videoStreamKey)
        sendRequest(1, "ValidateEventVideoStreamKey", buildHeaders(), params, response)
    }

    fun getEventTicketInfo(clientEventID: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("ClientEventID", clientEventID)
        sendRequest(1, "GetEventTicketInfo", buildHeaders(), params, response)
    }

    /**
     * mainFK is sent under UserValue as a number. getUserBadge sends it as MainFK text.
     */
    fun addUserBadge(mainFK: Long, badgeKey: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("UserValue", mainFK)
        params.put("BadgeKey", badgeKey)
        sendRequest(1, "AddUserBadge", buildHeaders(), params, response)
    }

    fun getUserBadge(badgeKey: String, mainFK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("MainFK", mainFK)
        params.put("BadgeKey", badgeKey)
        sendRequest(1, "GetUserBadge", buildHeaders(), params, response)
    }

    fun processUserBadges(response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "ProcessUserBadges", buildHeaders(), null, response)
    }

    fun getBadgesAndCollections(response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "GetBadgesAndCollections", buildHeaders(), null, response)
    }

    /**
     * PlaylistPK and the name are always put, and videoKeys becomes a JSON array in its stored
     * order.
     */
    fun addUpdateUserVideoPlaylist(playlist: VideoPlaylist, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("PlaylistPK", playlist.playlistPK)
        params.put("PlaylistName", playlist.name)
        val videoKeys: JSONArray = JSONArray()
        for (playlistKey: String in playlist.videoKeys) {
            videoKeys.put(playlistKey)
        }
        params.put("VideoKeys", videoKeys)
        sendRequest(1, "AddUpdateUserVideoPlaylist", buildHeaders(), params, response)
    }

    /**
     * VideoPK is always sent, and each text field only when it is not null.
     */
    fun addUpdateYouTubeVideo(youtubeVideo: YouTubeVideo, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("VideoPK", youtubeVideo.videoPK)
        if (youtubeVideo.pageName != null) params.put("PageName", youtubeVideo.pageName)
        if (youtubeVideo.pageTitle != null) params.put("PageTitle", youtubeVideo.pageTitle)
        if (youtubeVideo.name != null) params.put("VideoName", youtubeVideo.name)
        if (youtubeVideo.description != null) params.put("VideoDescription", youtubeVideo.description)
        if (youtubeVideo.link != null) params.put("VideoLink", youtubeVideo.link)
        sendRequest(1, "AddUpdateYouTubeVideo", buildHeaders(), params, response)
    }

    fun getUserVideoPlaylist(response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "GetUserVideoPlaylist", buildHeaders(), null, response)
    }

    fun getUserVideoPlaylists(response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "GetUserVideoPlaylists", buildHeaders(), null, response)
    }

    /**
     * Collects the playlistPK of each playlist into PlaylistPKs.
     */
    fun deleteUserVideoPlaylists(videoPlaylists: ArrayList<VideoPlaylist>, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        val pkListJson: JSONArray = JSONArray()
        for (playlist: VideoPlaylist in videoPlaylists) {
            pkListJson.put(playlist.playlistPK)
        }
        params.put("PlaylistPKs", pkListJson)
        sendRequest(1, "DeleteUserVideoPlaylists", buildHeaders(), params, response)
    }

    fun getYouTubeVideos(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetYouTubeVideos", buildHeaders(), null, response) }
    fun deleteYouTubeVideo(videoPK: Long, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("VideoPK", videoPK)
        sendRequest(1, "DeleteYouTubeVideo", buildHeaders(), params, response)
    }
    fun getFaqs(response: (WebAPIResponse) -> Unit) {
        // The path keeps a trailing slash.
        sendRequest(1, "GetFAQs/", buildHeaders(), null, response)
    }
    fun assignLeadToActionPath(actionPathPK: String, leadPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("ActionPathPK", actionPathPK)
        params.put("LeadPK", leadPK)
        sendRequest(1, "AssignLeadToActionPath", buildHeaders(), params, response)
    }
    fun abandonPelraTecPath(leadPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        sendRequest(1, "AbandonPelraTecPath", buildHeaders(), params, response)
    }
    fun markActionPathItemCompleted(pelraTecPathItemPK: String, leadPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("PelraTecPathItemPK", pelraTecPathItemPK)
        params.put("LeadPK", leadPK)
        sendRequest(1, "MarkActionPathItemCompleted", buildHeaders(), params, response)
    }
    /**
     * Search is sent only when it is non-null and non-empty, so an empty search counts the same as
     * no search.
     */
    fun getA3Items(directory: String, search: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("Directory", directory)
        if (search != null && search.length != 0) {
            params.put("Search", search)
        }
        sendRequest(1, "GetA3Items", buildHeaders(), params, response)
    }
    fun getActionPaths(response: (WebAPIResponse) -> Unit) { sendRequest(1, "GetActionPaths", buildHeaders(), null, response) }
    /**
     * PreviousThemeKey and LastUpdateDate are dropped when null, so a first call sends only the
     * culture.
     */
    fun getActiveMobileTheme(previousThemeKey: String?, lastUpdateDate: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("DeviceCultureName", LocaleManager.getLocale())
        params.put("PreviousThemeKey", previousThemeKey)
        params.put("LastUpdateDate", lastUpdateDate)
        sendRequest(1, "GetActiveMobileTheme", buildHeaders(), params, response)
    }
    /**
     * All include flags default to false and are always sent as JSON booleans, so a call with only
     * eventFK asks for none of the extras.
     */
    fun getMyEventSchedule(
        eventFK: String,
        includeVenue: Boolean = false,
        includeCategories: Boolean = false,
        includeSpeakers: Boolean = false,
        includeResources: Boolean = false,
        includeSurveys: Boolean = false,
        response: (WebAPIResponse) -> Unit
    ) {
        val params: JSONObject = JSONObject()
        params.put("EventFK", eventFK)
        params.put("IncludeVenue", includeVenue)
        params.put("IncludeCategories", includeCategories)
        params.put("IncludeSpeakers", includeSpeakers)
        params.put("IncludeResources", includeResources)
        params.put("IncludeSurveys", includeSurveys)
        sendRequest(1, "GetMyEventSchedule", buildHeaders(), params, response)
    }
    /**
     * reportId appears twice: once in the path, and once as reportid in the body next to op
     * "reportParameters".
     */
    fun getReportDetails(reportId: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("op", "reportParameters")
        params.put("reportid", reportId)
        sendRequest(1, "GetReportDetails/$reportId", buildHeaders(), params, response)
    }
    /**
     * Sends only the fixed op value "reports".
     */
    fun getReports(response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("op", "reports")
        sendRequest(1, "GetReports", buildHeaders(), params, response)
    }
    fun getGaldeRex(response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "GetGaldeRex", buildHeaders(), null, response)
    }
    /**
     * Skips sendRequest: it targets eventsBaseUrl, adds no headers from buildHeaders, and has no
     * 401, 503 or session handling. Any array reply counts as success, with the raw JSONArray as
     * data.
     */
    fun getEventsCategories(eventsBaseUrl: String, response: (WebAPIResponse) -> Unit) {
        val strUrl: String = eventsBaseUrl + "/events/GetEventsCategories/"
        val result = WebAPIResponse()
        try {
            val wr = Response.Listener<JSONArray> { array ->
                object : Thread() {
                    public override fun run() {
                        result.success = true
                        result.data = array
                        val h: Handler = Handler(Looper.getMainLooper())
                        h.post(Runnable { response(result) })
                    }
                }.start()
            }
            // The error path reuses the same result object as the success path. It sets success to
            // false and status to the HTTP code, or to 0 without a network response.
            val errorListener = Response.ErrorListener { volleyError ->
                result.success = false
                result.status = volleyError?.networkResponse?.statusCode ?: 0
                val h: Handler = Handler(Looper.getMainLooper())
                h.post(Runnable { response(result) })
            }
            // No retry policy or tag is set in this method.
            val jsonArrayRequest = StatusJsonArrayRequest(strUrl, result, wr, errorListener)
            requestQueue.add(jsonArrayRequest)
        } catch (e: Exception) {
            // If setup fails, the callback runs at once on the calling thread with an unfilled
            // result.
            response(result)
        }
    }

    /**
     * Same flow as getEventsCategories, with the section choosing the path.
     */
    fun getEvents(eventsBaseUrl: String, eventType: EventSection, response: (WebAPIResponse) -> Unit) {
        // A when used as an expression must cover every EventSection value, so adding a section
        // will not compile until it has a path here.
        val strUrl: String = when (eventType) {
            EventSection.UPCOMING -> eventsBaseUrl + "/events/GetUpcomingEvents/"
            EventSection.PAST -> eventsBaseUrl + "/events/GetPastEvents/"
        }
        val result = WebAPIResponse()
        try {
            val wr = Response.Listener<JSONArray> { array ->
                object : Thread() {
                    public override fun run() {
                        result.success = true
                        result.data = array
                        val h: Handler = Handler(Looper.getMainLooper())
                        h.post(Runnable { response(result) })
                    }
                }.start()
            }
            val errorListener = Response.ErrorListener { volleyError ->
                result.success = false
                result.status = volleyError?.networkResponse?.statusCode ?: 0
                val h: Handler = Handler(Looper.getMainLooper())
                h.post(Runnable { response(result) })
            }
            // Uses PlainJsonArrayRequest, unlike getEventsCategories.
            val jsonArrayRequest = PlainJsonArrayRequest(strUrl, result, wr, errorListener)
            requestQueue.add(jsonArrayRequest)
        } catch (e: Exception) {
            response(result)
        }
    }

    /**
     * Expects a JSON object, which is stored whole as data. The event id is appended to the path,
     * so 12 gives .../events/GetTotalCheckedIn/12.
     */
    fun getTotalCheckedIn(eventsBaseUrl: String, eventPK: Int, response: (WebAPIResponse) -> Unit) {
        val strUrl: String = eventsBaseUrl + "/events/GetTotalCheckedIn/" + eventPK
        val result = WebAPIResponse()
        try {
            val wr = Response.Listener<JSONObject> { json ->
                object : Thread() {
                    public override fun run() {
                        result.success = true
                        result.data = json
                        val h: Handler = Handler(Looper.getMainLooper())
                        h.post(Runnable { response(result) })
                    }
                }.start()
            }
            val errorListener = Response.ErrorListener { volleyError ->
                result.success = false
                result.status = volleyError?.networkResponse?.statusCode ?: 0
                val h: Handler = Handler(Looper.getMainLooper())
                h.post(Runnable { response(result) })
            }
            // Uses BasicAuthJsonObjectRequest, while getTotalRegistered uses
            // BasicAuthJsonObjectRetryRequest for the same kind of call.
            val jsonObjectRequest = BasicAuthJsonObjectRequest(strUrl, result, wr, errorListener)
            requestQueue.add(jsonObjectRequest)
        } catch (e: Exception) {
            response(result)
        }
    }

    /**
     * Same as getTotalCheckedIn except for the path and the request class.
     */
    fun getTotalRegistered(eventsBaseUrl: String, eventPK: Int, response: (WebAPIResponse) -> Unit) {
        val strUrl: String = eventsBaseUrl + "/events/GetTotalRegistered/" + eventPK
        val result = WebAPIResponse()
        try {
            val wr = Response.Listener<JSONObject> { json ->
                object : Thread() {
                    public override fun run() {
                        result.success = true
                        result.data = json
                        val h: Handler = Handler(Looper.getMainLooper())
                        h.post(Runnable { response(result) })
                    }
                }.start()
            }
            val errorListener = Response.ErrorListener { volleyError ->
                result.success = false
                result.status = volleyError?.networkResponse?.statusCode ?: 0
                val h: Handler = Handler(Looper.getMainLooper())
                h.post(Runnable { response(result) })
            }
            val jsonObjectRequest = BasicAuthJsonObjectRetryRequest(strUrl, result, wr, errorListener)
            requestQueue.add(jsonObjectRequest)
        } catch (e: Exception) {
            response(result)
        }
    }

    /**
     * Sends the same body as getMyEventSchedule, posted to GetTalteTix.
     */
    fun getTalteTix(
        eventFK: String,
        includeVenue: Boolean = false,
        includeCategories: Boolean = false,
        includeSpeakers: Boolean = false,
        includeResources: Boolean = false,
        includeSurveys: Boolean = false,
        response: (WebAPIResponse) -> Unit
    ) {
        val params: JSONObject = JSONObject()
        params.put("EventFK", eventFK)
        params.put("IncludeVenue", includeVenue)
        params.put("IncludeCategories", includeCategories)
        params.put("IncludeSpeakers", includeSpeakers)
        params.put("IncludeResources", includeResources)
        params.put("IncludeSurveys", includeSurveys)
        sendRequest(1, "GetTalteTix", buildHeaders(), params, response)
    }

    /**
     * These flags have no defaults, and a null talteTixItemPK is dropped from the body by put.
     */
    fun getTalteTixItem(
        talteTixItemPK: String?,
        includeVenue: Boolean,
        includeCategories: Boolean,
        includeSpeakers: Boolean,
        includeResources: Boolean,
        includeSurveys: Boolean,
        response: (WebAPIResponse) -> Unit
    ) {
        val params: JSONObject = JSONObject()
        params.put("TalteTixItemKey", talteTixItemPK)
        params.put("IncludeVenue", includeVenue)
        params.put("IncludeCategories", includeCategories)
        params.put("IncludeSpeakers", includeSpeakers)
        params.put("IncludeResources", includeResources)
        params.put("IncludeSurveys", includeSurveys)
        sendRequest(1, "GetTalteTixItem", buildHeaders(), params, response)
    }

    /**
     * speakerPK is sent under AgendaItemFK and left out when null.
     */
    fun getTalteTixItemSpeakers(speakerPK: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (speakerPK != null) params.put("AgendaItemFK", speakerPK)
        sendRequest(1, "GetTalteTixItemSpeakers", buildHeaders(), params, response)
    }
    /**
     * resourcePK is also sent under AgendaItemFK and left out when null.
     */
    fun getTalteTixItemResources(resourcePK: String?, response: (WebAPIResponse) -> Unit){
        val params: JSONObject = JSONObject()
        if (resourcePK != null) params.put("AgendaItemFK", resourcePK)
        sendRequest(1, "GetTalteTixItemResources", buildHeaders(), params, response)
    }

    /**
     * CurrentTime is taken when this method runs, not when the request is sent or resent.
     */
    fun getCurrentAgendaItems(eventFK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("EventFK", eventFK)
        params.put("CurrentTime", DateUtils.currentTimestamp())
        sendRequest(1, "GetCurrentAgendaItems", buildHeaders(), params, response)
    }

    fun getEventAnnouncements(eventFK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("EventFK", eventFK)
        sendRequest(1, "GetEventAnnouncements", buildHeaders(), params, response)
    }

    fun getEventLiveAgendaItem(eventFK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("EventFK", eventFK)
        sendRequest(1, "GetEventLiveAgendaItem", buildHeaders(), params, response)
    }

    fun getEventSpeakerAgendaItems(eventFK: String, speakerFK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("EventFK", eventFK)
        params.put("SpeakerFK", speakerFK)
        sendRequest(1, "GetEventSpeakerAgendaItems", buildHeaders(), params, response)
    }

    /**
     * SpeakerFK is optional, while ShouldFavorite is always sent as a boolean.
     */
    fun setEventFavoriteSpeaker(eventFK: String, speakerFK: String?, shouldFavorite: Boolean, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("EventFK", eventFK)
        if (speakerFK != null) params.put("SpeakerFK", speakerFK)
        params.put("ShouldFavorite", shouldFavorite)
        sendRequest(1, "SetEventFavoriteSpeaker", buildHeaders(), params, response)
    }

    /**
     * The follow flag is sent under the ShouldFavorite key.
     */
    fun setEventFollowAgendaItemStatus(agendaItemPK: String?, shouldFollow: Boolean, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (agendaItemPK != null) params.put("AgendaItemFK", agendaItemPK)
        params.put("ShouldFavorite", shouldFollow)
        sendRequest(1, "SetEventFollowAgendaItemStatus", buildHeaders(), params, response)
    }

    /**
     * Each id is sent only when it is not null, so any subset may be given.
     */
    fun setEventUserPollAnswer(eventPK: String?, questionPK: String?, surveyPK: String?, answerPK: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (eventPK != null) params.put("AgendaFK", eventPK)
        if (questionPK != null) params.put("SurveyFK", questionPK)
        if (surveyPK != null) params.put("QuestionFK", surveyPK)
        if (answerPK != null) params.put("AnswerFK", answerPK)
        sendRequest(1, "SetEventUserPollAnswer", buildHeaders(), params, response)
    }

    fun updateShouldShowWelcomeVideos(shouldShow: Boolean, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("ShouldShowWelcomeVideos", shouldShow)
        sendRequest(1, "UpdateShouldShowWelcomeVideos", buildHeaders(), params, response)
    }

    fun getEventSponsors(eventFK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("EventFK", eventFK)
        sendRequest(1, "GetEventSponsors", buildHeaders(), params, response)
    }

    fun getEventResources(eventFK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("EventFK", eventFK)
        sendRequest(1, "GetEventResources", buildHeaders(), params, response)
    }

    fun getEventSurveys(eventFK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("EventFK", eventFK)
        sendRequest(1, "GetEventSurveys", buildHeaders(), params, response)
    }

    fun getAllLeadRecommendedActionItems(response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "GetAllLeadRecommendedActionItems", buildHeaders(), null, response)
    }

    fun getLeadRecommendedActionItems(leadPK: String, mainFK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        params.put("MainFK", mainFK)
        sendRequest(1, "GetLeadRecommendedActionItems", buildHeaders(), params, response)
    }

    fun getEventVenue(eventFK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("EventFK", eventFK)
        sendRequest(1, "GetEventVenue", buildHeaders(), params, response)
    }

    fun getAllEventSpeakers(eventFK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("EventFK", eventFK)
        sendRequest(1, "GetAllEventSpeakers", buildHeaders(), params, response)
    }

    /**
     * MainFK is built as in updateMessages, which gives the text "null" when there is no current
     * user.
     */
    fun getAgendaItemSurveys(agendaItemPK: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (agendaItemPK != null) params.put("AgendaItemFK", agendaItemPK)
        params.put("MainFK", UserSessionManager.getCurrentUser()?.mainPK.toString())
        sendRequest(1, "GetAgendaItemSurveys", buildHeaders(), params, response)
    }

    fun getSupportRequests(response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "GetSupportRequests", buildHeaders(), null, response)
    }

    fun getSupportRequest(supportRequestPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("SupportRequestPK", supportRequestPK)
        sendRequest(1, "GetSupportRequest", buildHeaders(), params, response)
    }

    /**
     * The request id travels in the path, and no body is sent.
     */
    fun getSupportResponses(supportRequestPK: String, response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "GetSupportResponses/$supportRequestPK", buildHeaders(), null, response)
    }

    fun deleteSupportRequest(requestId: String, response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "DeleteSupportRequest/$requestId", buildHeaders(), null, response)
    }

    fun markAllMessagesAsRead(messageFolderID: Int, response: (WebAPIResponse) -> Unit) {
        sendRequest(1, "MarkAllMessagesAsRead/$messageFolderID", buildHeaders(), null, response)
    }

    /**
     * status goes out as the string "true" or "false".
     */
    fun updateUserTosAcceptanceStatus(status: Boolean, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("AcceptanceStatus", status.toString())
        sendRequest(1, "UpdateUserTOSAcceptanceStatus", buildHeaders(), params, response)
    }

    /**
     * mainFK is optional, while LeadFK is always sent.
     */
    fun getEmailCampaigns(leadPK: String, mainFK: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (mainFK != null) params.put("MainFK", mainFK)
        params.put("LeadFK", leadPK)
        sendRequest(1, "GetEmailCampaigns", buildHeaders(), params, response)
    }

    fun getEmailMessages(leadPK: String, mainFK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("MainFK", mainFK)
        params.put("LeadFK", leadPK)
        sendRequest(1, "GetEmailMessages", buildHeaders(), params, response)
    }

    fun getOngoingEmailCampaigns(leadPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadFK", leadPK)
        sendRequest(1, "GetOngoingEmailCampaigns", buildHeaders(), params, response)
    }

    /**
     * The delay value is sent under DateToSend, and only when it is not null.
     */
    fun sendEmailMessageToContact(entityFK: String, contactTypeFK: String, emailMessageFK: String, delayInMinutes: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("EntityFK", entityFK)
        params.put("ContactTypeFK", contactTypeFK)
        params.put("EmailMessageFK", emailMessageFK)
        if (delayInMinutes != null) params.put("DateToSend", delayInMinutes)
        sendRequest(1, "SendEmailMessageToContact", buildHeaders(), params, response)
    }

    /**
     * Every id is optional. leadPK is sent as EntityFK and familyFK as EmailCampaignFK.
     */
    fun startEmailCampaignForContact(leadPK: String?, contactTypeFK: String?, familyFK: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        if (leadPK != null) params.put("EntityFK", leadPK)
        if (contactTypeFK != null) params.put("ContactTypeFK", contactTypeFK)
        if (familyFK != null) params.put("EmailCampaignFK", familyFK)
        sendRequest(1, "StartEmailCampaignForContact", buildHeaders(), params, response)
    }

    /**
     * The numeric ids are always sent, and a null familyFK is dropped by put.
     */
    fun stopEmailCampaignForContact(leadPK: Long, contactTypeFK: Int, familyFK: String?, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("EntityFK", leadPK)
        params.put("ContactTypeFK", contactTypeFK)
        params.put("EmailCampaignFK", familyFK)
        sendRequest(1, "StopEmailCampaignForContact", buildHeaders(), params, response)
    }

    fun getOptOutEmailHtml(leadPK: String, response: (WebAPIResponse) -> Unit) {
        val params: JSONObject = JSONObject()
        params.put("LeadPK", leadPK)
        sendRequest(1, "GetOptOutEmailHtml", buildHeaders(), params, response)
    }

    /**
     * A null url does nothing, and the callback is never called.
     */
    fun getImage(url: String?, stubID: Int, response: (ImageResponse) -> Unit) {
        if ((url != null)) {
            loadImage(url, stubID, response)
        }
    }

    /**
     * A bitmap is delivered only when one was decoded and is not null. On an error the callback
     * gets the ImageResponse with no bitmap, so callers should treat a missing bitmap as failure.
     * Volley delivers both on its delivery thread, without the extra thread that sendRequest uses.
     */
    private fun loadImage(url: String, stubId: Int, response: (ImageResponse) -> Unit) {
        val imageResponse = ImageResponse()
        // stubId is passed as both the maximum width and the maximum height, and a value of 0
        // means Volley does not scale the image down. A null Bitmap.Config leaves decoding to
        // Volley's default.
        val imgRequest = com.android.volley.toolbox.ImageRequest(
            url,
            Response.Listener<Bitmap> { bitmap ->
                if (bitmap != null) {
                    imageResponse.bitmap = bitmap
                    response(imageResponse)
                }
            },
            stubId, stubId, null,
            Response.ErrorListener { response(imageResponse) })
        // Uses the same 40000 ms no-retry policy and cancel tag as sendRequest.
        imgRequest.setRetryPolicy(com.android.volley.DefaultRetryPolicy(timeoutSeconds * 1000, 0, 1.0f))
        imgRequest.setTag(SMApplication.getContext())
        imageRequestQueue.add(imgRequest)
    }

    /**
     * Cancels every request on both queues that carries the SMApplication.getContext() tag. Volley
     * then delivers no response for the ones not yet delivered, so their callbacks do not run.
     */
    fun cancelRequests() {
        requestQueue.cancelAll(SMApplication.getContext())
        imageRequestQueue.cancelAll(SMApplication.getContext())
    }

    /**
     * Drops parked requests without calling their callbacks.
     */
    fun clearPendingRequests() {
        pendingRequests.clear()
    }
}
