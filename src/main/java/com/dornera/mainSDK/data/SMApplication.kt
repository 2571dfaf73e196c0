/*
 * Sets up the app's shared services once per process and exposes them through a static instance
 * and context. Construction publishes instance; onCreate then opens the default Realm database,
 * recreating it if it cannot be opened as is, and creates settings, theme, image, locale, security
 * and scheduling helpers in a fixed order. It registers a foreground/background listener that
 * records login stats, and finally starts social SDK setup on its own thread and a background
 * lookup that sets a device id. The lateinit properties are only usable after onCreate has
 * assigned them.
 */
package com.dornera.mainSDK.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import base.BaseApplication
import app.core.DripScheduler
import app.core.EnvironmentManager
import app.core.ImageLoader
import app.core.LocaleManager
import app.core.StatReporter
import app.core.ThemeManager
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.core.WebHelper
import app.format.AppLifecycleObserver
import com.google.firebase.messaging.FirebaseMessaging
import com.jeunesseglobal.JMobile.R
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.exceptions.RealmMigrationNeededException
import java.util.Date
import java.util.concurrent.TimeUnit
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import twitter.TwitterAuthConfig
import twitter.TwitterConfig
import twitter.TwitterInitializer
import twitter.TwitterLogLevel
import settings.SecuritySettings
import settings.SettingsStore
import settings.TlsProviderUpdater

class SMApplication : BaseApplication() {

    lateinit var imageLoaderManager: ImageLoader
        private set

    lateinit var settings: SettingsStore

    lateinit var securitySettings: SecuritySettings
        private set

    lateinit var appSettings: AppSettings
        private set

    fun preferences(): AppSettings = appSettings

    lateinit var scheduleManager: DripScheduler
        private set

    var isForeground: Boolean = false

    private var realmConfig : RealmConfiguration? = null

    private var appStateListener: AppLifecycleObserver.AppStateListener? = null

    lateinit var realmDB: Realm
        private set

    init {
        // Runs at construction, before onCreate, so instance is set before context is.
        instance = this
    }

    private fun initRealm() {
        Realm.init(this)
        // realmConfig is assigned before getDefaultInstance runs, which lets the recovery path in
        // onCreate pass it to deleteRealm.
        realmConfig = RealmConfiguration.Builder().build()
        realmConfig?.let {
            Realm.setDefaultConfiguration(it)
        }
        realmDB = Realm.getDefaultInstance()
    }

    private fun initSocialSdk() {
        val appContext = this
        // Runs on a plain new thread, so Twitter setup may still be in progress after onCreate
        // returns; the keys come from string resources and debug logging is on.
        Thread (Runnable {
            // Configure Twitter SDK
            val authConfig = TwitterAuthConfig(
                appContext.getString(R.string.TWITTER_CONSUMER_KEY),
                appContext.getString(R.string.TWITTER_CONSUMER_SECRET))

            val twitterConfig = TwitterConfig.TwitterConfigBuilder(appContext)
                .setLogLevel(TwitterLogLevel(Log.DEBUG))
                .setAuthConfig(authConfig)
                .setDebug(true)
                .build()

            TwitterInitializer.initialize(twitterConfig)
        }).start()
    }

    /**
     * Inner so it can reach applicationContext; the advertising-id lookup is a blocking call that
     * must run off the main thread, which is why it sits in doInBackground.
     */
    private inner class LoadPushTokenTask : AsyncTask<String, Int, String>() {

        private fun saveToken(token: String?) {
            token?.let {
                // The messaging token is only a fallback id: it is stored only when non-empty and
                // when no device id has been set already.
                if (token.isNotEmpty()) {
                    if (WebHelper.getDeviceId().isEmpty()) {
                        WebHelper.setDeviceId(token)
                    }
                }
            }
        }

        override fun doInBackground(vararg strings: String): String {

            val info : AdvertisingIdClient.Info? = try {
                AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            var gid = ""
            // Returns "" when the lookup fails, the user limits ad tracking or the id is null.
            if (info != null && !info.isLimitAdTrackingEnabled) {
                info.id?.let {
                    gid = it
                }
            }

            return gid
        }

        override fun onPostExecute(gid : String) {
            if (gid.isNotEmpty()) {
                // A non-empty advertising id overwrites any existing device id, unlike the token
                // path.
                WebHelper.setDeviceId(gid)
            }
            else {
                // if no advertising id, try to enable messaging...
                FirebaseMessaging.getInstance().token.addOnSuccessListener { s->
                    saveToken(s)
                }
            }
        }
    }

    fun getVersionName() : String {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            return pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // The app queries its own package, so this only fires if the package manager cannot
            // find it, and the checked exception becomes an unchecked one.
            throw RuntimeException("Could not get package name: $e")
        }
    }

    override fun onCreate() {
        super.onCreate()

        // context is the application itself, set here rather than in init, so reading
        // SMApplication.context before onCreate hits an uninitialized lateinit.
        context = this

        // If the stored database needs migration or opening throws IllegalArgumentException, the
        // database file for realmConfig is deleted and reopened empty, so stored data is dropped
        // rather than migrated; a second failure propagates.
        try {

            initRealm()
        } catch(e : RealmMigrationNeededException) {
            e.printStackTrace()
            Realm.deleteRealm(realmConfig!!)
            initRealm()
        } catch (e : IllegalArgumentException) {
            e.printStackTrace()
            Realm.deleteRealm(realmConfig!!)
            initRealm()
        }

        appSettings = AppSettings.getInstance(this)
        EnvironmentManager.reloadEnvironment()
        WebHelper.setApplication(this)
        ThemeManager2.load()

        ThemeStyler.setApplication(this)
        ThemeManager.init(this)

        imageLoaderManager = ImageLoader(this)
        settings = SettingsStore.getInstance(this)

        LocaleManager.init()

        securitySettings = SecuritySettings.getInstance(this)
        scheduleManager = DripScheduler(this)

        // Update provider...to enable future TLS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only attempted on API 23 and above.
            TlsProviderUpdater.update(this)
        }

        // Add application lifecycle observer
        appStateListener = object : AppLifecycleObserver.AppStateListener {

            override fun onForeground() {

                Log.d("app_state", "foreground")
                isForeground = true

                // record login
                // don't report every app entry...
                val last = securitySettings.lastUnlockDate
                // Milliseconds since the last unlock recorded in securitySettings; the login stat
                // is sent only past the hour threshold, so quick returns to the app are not
                // counted.
                val dt = Date().time - last.time

                // if longer than 1 hour...
                if (TimeUnit.MILLISECONDS.toHours(dt) > 1) {
                    StatReporter.reportStatWithContent("Login_Count", 1, null, null)
                }
            }

            override fun onBackground() {
                Log.d("app_state", "background")
                isForeground = false
            }
        }
        // The listener stays registered for the process, and isForeground reflects the latest
        // callback.
        AppLifecycleObserver.getInstance(this).addListener(appStateListener)

        // The image cache is cleared on every process start.
        imageLoaderManager.clearCache()

        initSocialSdk()
        // Runs after WebHelper.setApplication, and both of its result paths write the device id
        // through WebHelper.
        LoadPushTokenTask().execute()
    }

    companion object : BaseApplication.Statics() {

        /**
         * Holds the Application object, which lives as long as the process; the static reference
         * is what the suppression covers.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        lateinit var instance: SMApplication
    }
}
