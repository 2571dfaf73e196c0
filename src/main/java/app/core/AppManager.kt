/*
 * Forwards each value to WebHelper or to the running SMApplication, so the network layer reaches
 * them through one object.
 */
package app.core

import com.dornera.mainSDK.data.SMApplication

/**
 * App-wide values the network layer needs: the running application, the API base URL, the
 * device id, and the caches to drop when a session ends.
 */
object AppManager {

    val application: SMApplication
        get() = SMApplication.instance

    /**
     * The system property localserver.url (the local stand-in server) when set, else the API URL
     * of the chosen environment (EnvironmentManager).
     */
    fun getApiBaseUrl(): String {
        // The property is read on every call, not cached.
        return System.getProperty("localserver.url") ?: WebHelper.apiBaseUrl
    }

    /** The advertising id or push token the app was given; "" while it has none. */
    fun getDeviceId(): String {
        return WebHelper.deviceId
    }

    /** Drops the data cached for the signed-in user (news, messages, paging, images). */
    fun clearCaches() {
        WebHelper.clearCaches()
        // Both caches are cleared; the image cache is reached through the running application.
        application.imageLoaderManager.clearCache()
    }
}
