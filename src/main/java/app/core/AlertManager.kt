/*
 * Holds one in-memory alert list, loaded once through WebApiClient and reused until a forced
 * reload. Removing alerts and marking them read change that list and unreadCount first. The change
 * is then sent to the server without waiting for or checking the reply.
 */
package app.core

import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.messages.Alert

/**
 * The user's alerts as last loaded from the server, and the number of unread ones. Removing or
 * reading alerts changes the kept list at once and tells the server.
 */
object AlertManager {

    val instance: AlertManager
        get() = this

    var unreadCount: Int = 0

    private val alerts = ArrayList<Alert>()
    private var loaded = false

    private fun recount() {
        unreadCount = alerts.count { !it.read }
    }

    /** Loads the alerts unless they are loaded already and force is off; done runs either way. */
    fun loadAlerts(force: Boolean, done: () -> Unit) {
        // Served from memory: done runs at once and no request is made.
        if (loaded && !force) {
            done()
            return
        }
        WebApiClient.getUserAlerts { response ->
            if (response.success) {
                response.data?.let {
                    try {
                        // If parsing throws, the old list, the loaded flag and unreadCount all
                        // stay as they were.
                        val list = Gson().fromJson<ArrayList<Alert>>(it.toString(), object : TypeToken<ArrayList<Alert>>() {}.type)
                        alerts.clear()
                        alerts.addAll(list)
                        loaded = true
                        recount()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Runs after a failed response or a parse error too, so callers can't tell a failed
            // load from a good one and just read the kept list.
            done()
        }
    }

    fun getActiveAlerts(): ArrayList<Alert> = ArrayList(alerts)

    fun removeAlert(alert: Alert) {
        removeAlerts(arrayListOf(alert))
    }

    fun removeAlerts(list: List<Alert>) {
        val removed = ArrayList(list)
        if (removed.isEmpty()) return
        // Alerts match by alertPK, so a different object with the same key still removes the kept
        // one.
        val keys = removed.map { it.alertPK }.toSet()
        alerts.removeAll { it.alertPK in keys }
        recount()
        WebApiClient.deleteUserAlerts(removed) { }
    }

    fun markAlertsRead(list: List<Alert>) {
        val read = ArrayList(list)
        if (read.isEmpty()) return
        val keys = read.map { it.alertPK }.toSet()
        alerts.filter { it.alertPK in keys }.forEach { it.read = true }
        // Marks the passed objects as well, because they may be copies that are not in the kept
        // list.
        read.forEach { it.read = true }
        recount()
        WebApiClient.markUserAlertsAsRead(read) { }
    }
}
