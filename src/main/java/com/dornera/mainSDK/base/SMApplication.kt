/*
 * Starts up the app process. It opens the Realm database first, deleting and recreating it if the
 * stored data cannot be opened. It then sets up settings, helpers and managers, registers a
 * listener that logs a returning-user analytics event when the app comes back to the foreground,
 * and starts crash reporting, Twitter Kit and a background advertising id lookup. The companion
 * exposes the process-wide instance and context, and every lateinit field is filled during
 * onCreate, so any read before that point throws.
 */
package com.dornera.mainSDK.base

import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import androidx.multidex.MultiDexApplication
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.iid.FirebaseInstanceId
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.AppSettings
import com.dornera.mainSDK.managers.AnalyticsTracker
import com.dornera.mainSDK.managers.AppConfig
import com.dornera.mainSDK.managers.AppUtils
import com.dornera.mainSDK.managers.BitmapScaler
import com.dornera.mainSDK.managers.EventRepository
import com.dornera.mainSDK.managers.ScheduleManager
import com.dornera.mainSDK.managers.ViewStyler
import com.dornera.mainSDK.security.SecurityChecks
import com.dornera.mainSDK.security.SecurityHelper
import com.dornera.mainSDK.security.SecuritySettings
import com.dornera.mainSDK.util.AppStateMonitor
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.exceptions.RealmMigrationNeededException
import java.util.Date
import java.util.concurrent.TimeUnit

class SMApplication : MultiDexApplication() {

    /**
     * instance is assigned during construction and context at the start of onCreate; reading
     * either earlier throws UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var instance: SMApplication
        lateinit var context: Context
    }

    init {
        instance = this
    }

    lateinit var securityHelper: SecurityHelper
    lateinit var imageLoaderManager: BitmapScaler
    lateinit var securitySettings: SecuritySettings
    lateinit var appSettings: AppSettings
    lateinit var scheduleManager: ScheduleManager

    /**
     * Queries the package manager for this app's own package on every read; a
     * NameNotFoundException is rethrown as a RuntimeException instead of returning a value.
     */
    val appVersionName: String
        get() {
            try {
                return packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                throw RuntimeException("Could not get package name: $e")
            }
        }

    //Application State
    var foreground = false
    /**
     * The default Realm instance, opened on the main thread in onCreate; a Realm instance may only
     * be used on the thread that opened it.
     */
    lateinit var realmDB: Realm
    /**
     * Null until initRealm builds it; the recovery paths in onCreate read it with !!, relying on
     * initRealm having assigned it before the failure.
     */
    private var realmConfig: RealmConfiguration? = null

    //Setup
    override fun onCreate() {
        super.onCreate()

        //Instances
        context = instance

        // Recreate the database when the stored schema cannot be opened
        try {
            // Both recovery paths delete the whole database file, so all stored data is lost, then
            // retry once; a second failure is not caught and ends startup.
            initRealm()
        } catch (e: RealmMigrationNeededException) {
            e.printStackTrace()
            Realm.deleteRealm(realmConfig!!)
            initRealm()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Realm.deleteRealm(realmConfig!!)
            initRealm()
        }

        appSettings = AppSettings.getInstance(this)

        AppUtils.setup(this)
        AppConfig.setup(this)
        ViewStyler.setup(this)
        EventRepository.setup(this)

        imageLoaderManager = BitmapScaler(this)

        //Security
        securityHelper = SecurityHelper.getInstance(this)

        // Runs after appSettings and AppUtils.setup, since it reads the stored language and
        // applies it through AppUtils.
        AppUtils.setLanguage(appSettings.language)

        //Security
        securitySettings = SecuritySettings.getInstance(this)

        scheduleManager = ScheduleManager(this)


        // The security checks run only on API 23 (M) and above; older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SecurityChecks.check(this)
        }

        appStateListener = object : AppStateMonitor.AppStateListener {
            override fun onForeground() {
                Log.d("app_state", "foreground")

                val lastActiveDate = securitySettings.getLastActiveDate()
                val dateNow = Date()

                // The hour difference is truncated, e.g. 119 minutes gives 1, which is not greater
                // than 1, so the event needs at least two whole hours since the last active date.
                val diffInHours = TimeUnit.MILLISECONDS.toHours(dateNow.time - lastActiveDate.time)

                if (diffInHours > 1) {
                    AnalyticsTracker.logEvent(AnalyticsTracker.returningUserEvent, 1, null, null)
                }
            }

            override fun onBackground() {
                Log.d("app_state", "background")
            }
        }

        // The listener is also held in the appStateListener field, so the application keeps a
        // strong reference to it.
        AppStateMonitor.observe(this).addListener(appStateListener)
        imageLoaderManager.init()

        Fabric.with(this, Crashlytics())

        startTwitterKit()

        // The id is fetched on a background thread and stored through AppUtils on the main thread
        // in onPostExecute.
        AdvertisingIdTask().execute()
    }

    private lateinit var appStateListener: AppStateMonitor.AppStateListener

    /**
     * Called once normally and again after the database is deleted; it builds a default
     * configuration, makes it the default and opens the instance stored in realmDB.
     */
    private fun initRealm() {

        Realm.init(this)

        realmConfig =
                RealmConfiguration.Builder()
                        .build()

        realmConfig?.let {
            Realm.setDefaultConfiguration(it)
        }

        realmDB = Realm.getDefaultInstance()
    }

    /**
     * Inner so it can reach the application's applicationContext for the advertising id lookup.
     */
    private inner class AdvertisingIdTask : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg strings: String): String {
            return fetchAdvertisingId(*strings)
        }

        override fun onPostExecute(result: String) {

            saveAdvertisingId(result)
        }

        // Falls back to the Firebase instance id when ad tracking is unavailable or limited
        protected fun fetchAdvertisingId(vararg strings: String): String {
            // Stays null if the lookup throws, for example when the services it needs are
            // unavailable.
            var adInfo: AdvertisingIdClient.Info? = null

            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Falls back to the Firebase instance id both when the lookup failed and when the user
            // has limited ad tracking.
            return if (adInfo != null && !adInfo.isLimitAdTrackingEnabled) {
                adInfo.id
            } else FirebaseInstanceId.getInstance().id
        }

        protected fun saveAdvertisingId(id: String) {

            AppUtils.setAdvertisingId(id)
        }
    }

    // Twitter Kit
    private fun startTwitterKit() {
        // Twitter Kit is initialised on its own thread and onCreate does not wait for it, so it
        // may not be ready when the first screen starts.
        val thread = Thread(Runnable {
            Twitter.initialize(TwitterConfig.Builder(this@SMApplication)
                    .logger(DefaultLogger(3))
                    .twitterAuthConfig(TwitterAuthConfig(getString(R.string.TWITTER_CONSUMER_KEY),
                            getString(R.string.TWITTER_CONSUMER_SECRET))).debug(true)
                    .build())
        })
        thread.start()
    }
}
