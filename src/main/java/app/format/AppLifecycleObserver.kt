/*
 * Counts started activities. Going from zero to one fires onForeground, and any stop that leaves
 * zero fires onBackground. The single instance registers itself with the application when it is
 * created and stays registered. getInstance ignores its argument after the first call.
 */
package app.format

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells listeners when the app as a whole comes to the foreground (its first activity starts)
 * and goes to the background (its last started activity stops).
 */
class AppLifecycleObserver private constructor(application: Application) : Application.ActivityLifecycleCallbacks {

    interface AppStateListener {
        fun onForeground()
        fun onBackground()
    }

    private val listeners = ArrayList<AppStateListener>()
    /**
     * Never drops below zero, even when a stop arrives without a recorded start.
     */
    private var startedActivities = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun addListener(listener: AppStateListener?) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: AppStateListener?) {
        listeners.remove(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (startedActivities == 1) ArrayList(listeners).forEach { it.onForeground() }
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities > 0) startedActivities--
        if (startedActivities == 0) ArrayList(listeners).forEach { it.onBackground() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private var instance: AppLifecycleObserver? = null

        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): AppLifecycleObserver {
            return instance ?: AppLifecycleObserver(application).also { instance = it }
        }
    }
}
