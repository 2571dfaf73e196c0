/*
 * Drives the push and reminder paths through their real entry points. push builds FcmIntentService
 * and feeds it a RemoteMessage, and the tests read what the NotificationManager shadow recorded.
 * The drip test reads the alarm from the AlarmManager shadow and delivers its intent to
 * NotificationReceiver by hand. Settings are written straight into the app's SharedPreferences
 * under the user-scoped key. Each test starts with an empty Realm and ends with both settings
 * removed, so no test sees another test's state.
 */
package com.dornera.mainSDK.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.SystemClock
import com.dornera.mainSDK.data.AppSettings
import com.dornera.mainSDK.data.PreferenceStore
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import com.google.firebase.messaging.RemoteMessage
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.AppRun
import testsupport.Taps

/** Push messages (FcmIntentService -> notification -> launcher with SMData) and the scheduled drip reminder. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    companion object {
        /**
         * The local server is started once for the whole class, before any test runs.
         */
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    private val app: SMApplication get() = org.robolectric.RuntimeEnvironment.getApplication() as SMApplication
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** The settings' own store, under the signed-in user's key, as the app reads it. */
    private fun setting(key: String, value: String?) {
        val settings = AppSettings.getInstance(app)
        // scopedKey is private, so it is called by reflection. The key it returns must match the
        // one AppSettings reads, or the app never sees the setting.
        val scoped = AppSettings::class.java.getDeclaredMethod("scopedKey", String::class.java).apply { isAccessible = true }
            .invoke(settings, key) as String
        val prefs = PreferenceStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }.get(settings) as SharedPreferences
        // commit writes at once, so the app's next read sees the value. A null value removes the
        // key, which is how defaults() restores the settings.
        prefs.edit().putString(scoped, value).commit()
    }

    private fun push(smData: String) = Robolectric.buildService(FcmIntentService::class.java).create().get()
        .onMessageReceived(RemoteMessage(Bundle().apply {
            putString("alert", "New lead"); putString("body", "Alice Archer signed up."); putString("SMData", smData)
        }))

    @Before
    fun signedOut() {
        // Emptying Realm removes any signed-in user left over from an earlier test.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    }

    @After
    fun defaults() {
        setting("ReceiveNotifications", null)
        setting("auto_drip_schedule", null)
    }

    @Test
    fun aPushIsShownAndOpensTheLauncherOnTheTabItNames() {
        val taps = Taps.signIn()
        push("""{"type":"5","key":"2","sound":"kaching_sfx"}""")
        val shown = notifications.allNotifications.single()
        assertEquals("New lead", shadowOf(shown).contentTitle)
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainNavActivity::class.java.name, tap.component?.className)
        // The launcher runs the SMData action: type 5 shows the tab at that position (Leads).
        val opened = Taps(AppRun.start(MainNavActivity::class.java, tap))
        opened.settle()
        assertTrue(opened.screenName(), opened.screenName().endsWith("LeadsFragment"))
        assertTrue(taps.front is MainNavActivity)
    }

    @Test
    fun eachShownPushKeepsItsOwnAction() {
        Taps.signIn()
        val leads = """{"type":"5","key":"2","sound":"kaching_sfx"}"""
        val home = """{"type":"5","key":"0","sound":"kaching_sfx"}"""
        push(leads)
        // The two pushes arrive a second apart on the clock. If both notifications carried the
        // same SMData, the set compared below would shrink to one value.
        SystemClock.sleep(1000)
        push(home)
        val actions = notifications.allNotifications.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("SMData") }
        assertEquals(setOf(leads, home), actions.toSet())
    }

    @Test
    fun noPushIsShownWhenNotificationsAreSwitchedOff() {
        // Nobody signs in here, so the switch alone must stop the push from showing.
        setting("ReceiveNotifications", "false")
        push("""{"type":"4","key":"x"}""")
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun theDripReminderIsPostedAndTheNextOneScheduled() {
        // A reminder every day at 23:59 (the schedule keeps the day's date and its fire time).
        val at = java.util.Calendar.getInstance().apply { set(java.util.Calendar.HOUR_OF_DAY, 23); set(java.util.Calendar.MINUTE, 59) }
        val schedule = com.dornera.mainSDK.data.models.user.AutoDripSchedule().apply {
            monfiredate = at; tuesfiredate = at; wedfiredate = at; thurfiredate = at; frifiredate = at; satfiredate = at; sunfiredate = at
            firetime = at
        }
        // The schedule is stored as Gson JSON under the setting the scheduler reads.
        setting("auto_drip_schedule", com.google.gson.Gson().toJson(schedule))
        val manager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarms = shadowOf(manager)
        app.scheduleManager.scheduleNext()
        val alarm = alarms.peekNextScheduledAlarm()
        assertNotNull("the next reminder is set on the AlarmManager", alarm)
        assertTrue(alarm!!.triggerAtTime > System.currentTimeMillis())
        // The alarm fires: the receiver posts the reminder (the app is in the background) and sets the next.
        manager.cancel(alarm.operation)
        // The receiver gets the exact intent the alarm would have delivered.
        NotificationReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        assertEquals(1, notifications.allNotifications.size)
        assertNotNull(alarms.peekNextScheduledAlarm())
    }
}
