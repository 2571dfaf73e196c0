/*
 * Stores the application in companion fields at construction and again in onCreate. Statics offers
 * accessors over those fields for a subclass's companion object. Reading either field before any
 * instance exists throws UninitializedPropertyAccessException.
 */
package base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

/**
 * Parent of the app's Application class. It keeps the running application, so code without a
 * Context of its own can reach it (SMApplication.getContext(), SMApplication.appContext, ...).
 */
abstract class BaseApplication : Application() {

    init {
        // Only the first instance counts here; onCreate (called on the running one) settles it.
        if (!hasCurrent()) {
            current = this
            // At construction the object itself is stored, and onCreate later replaces it with
            // applicationContext.
            appContext = this
        }
    }

    override fun onCreate() {
        super.onCreate()
        current = this
        appContext = applicationContext ?: this
    }

    /**
     * The static accessors a subclass's companion object inherits, so callers can write
     * SMApplication.getContext(), SMApplication.getAppContext(), SMApplication.appContext() or
     * SMApplication.getInstance().
     */
    open class Statics {

        val appContext: Context
            /**
             * The JVM names stop the property getter and getAppContext from both becoming
             * getAppContext on the JVM.
             */
            @JvmName("appContextValue") get() = BaseApplication.appContext

        @JvmName("contextOf")
        fun getContext(): Context = BaseApplication.appContext

        @JvmName("appContextOf")
        fun getAppContext(): Context = BaseApplication.appContext

        fun appContext(): Context = BaseApplication.appContext

        @JvmName("instanceOf")
        fun getInstance(): BaseApplication = current
    }

    companion object {

        /** The running application (Java reads it as SMApplication.appContext). */
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context

        lateinit var current: BaseApplication

        private fun hasCurrent(): Boolean = ::current.isInitialized
    }
}
