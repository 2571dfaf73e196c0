/*
 * Sends usage stats and event stats to the server through WebApiClient and keeps those whose send
 * failed. Each send counts an attempt on the stat, and its callback object, on an unsuccessful
 * response, appends the stat to the matching in-memory queue and writes that whole queue as JSON
 * into the app settings.
 */
package app.core

import app.network.WebApiClient

import com.google.gson.Gson
import com.dornera.mainSDK.data.models.events.EventStat
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.stats.Stat

import java.util.ArrayList

object StatReporter {
    private var statQueue = ArrayList<Stat>()
    private var eventStatQueue = ArrayList<EventStat>()

    private class StatCallback(private val stat: Stat) : (WebAPIResponse) -> Unit {
        override fun invoke(response: WebAPIResponse) {
            // Only failures are queued; a successful response leaves the queue unchanged.
            if (!response.success) {
                enqueueStat(stat)
            }
        }
    }

    private class EventStatCallback(private val stat: EventStat) : (WebAPIResponse) -> Unit {
        override fun invoke(response: WebAPIResponse) {
            if (!response.success) {
                enqueueEventStat(stat)
            }
        }
    }

    private fun enqueueEventStat(stat: EventStat) {
        eventStatQueue.add(stat)
        persistEventStats()
    }

    private fun persistEventStats() {
        // The full list is serialised each time, so the stored JSON mirrors the queue; with no app
        // settings the stat stays queued in memory only.
        val eventStatsJson = Gson().toJson(eventStatQueue)
        val appSettings = WebHelper.getApplication().appSettings
        appSettings?.setEventStats(eventStatsJson)
    }

    private fun enqueueStat(stat: Stat) {
        statQueue.add(stat)
        persistStats()
    }

    private fun persistStats() {
        val statsJson = Gson().toJson(statQueue)
        val appSettings = WebHelper.getApplication().appSettings
        appSettings?.setStats(statsJson)
    }

    private fun sendEventStat(stat: EventStat) {
        // The attempt is counted before sending, so a stat queued after a failure already includes
        // this try.
        stat.attempts += 1
        WebApiClient.logEventStat(stat.eventFK, stat.statKey, stat.value, stat.contentKey, EventStatCallback(stat))
    }

    private fun sendStat(stat: Stat) {
        stat.attempts += 1
        // A stat with a null key is never sent and its callback never runs, so it is never queued
        // either.
        stat.key?.let { statKey ->
            val userPK = UserSessionManager.getCurrentUser()?.mainPK.toString()
            WebApiClient.changeStat(userPK, statKey, stat.value.toString(), stat.contentKey, stat.cultureName,
                    StatCallback(stat))
        }
    }

    fun reportEvent(key: String?, eventFK: String?, value: String?, contentKey: String?) {
        sendEventStat(EventStat(key, eventFK, value, contentKey))
    }

    fun incrementStat(key: String) {
        // Counts one occurrence by sending a value of 1 with no content key or culture.
        sendStat(Stat(key, 1, null, null))
    }

    fun reportStat(key: String, value: Int) {
        sendStat(Stat(key, value, null, null))
    }

    fun reportStatWithCulture(key: String, value: Int, contentKey: String?) {
        // Always save the culture name here.
        sendStat(Stat(key, value, contentKey, LocaleManager.getUserCultureName()))
    }

    fun reportStatWithContent(key: String, value: Int, contentKey: String?, cultureName: String?) {
        sendStat(Stat(key, value, contentKey, cultureName))
    }
}
