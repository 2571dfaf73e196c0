/*
 * Provides the shared plumbing the tests and Taps use. One local server runs per JVM; it is
 * started lazily and its URL is published through the localserver.url property. A wait loop drives
 * Robolectric's paused main looper in step with wall-clock time while server answers arrive on
 * other threads. settle builds on waitFor, start and follow build activities through their full
 * setup, and shownViews and visibleTexts flatten a view tree for matching and printing.
 */
package testsupport

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import localserver.LocalServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Runs the app under Robolectric against the local server: one server for the test JVM (a JVM per test class),
 * started before the first Application is created (the app reads the system property localserver.url for its base
 * URLs once).
 */
object AppRun {
    private var server: LocalServer? = null

    /**
     * Sets the property before returning, so the first Application built after this call sees it;
     * later calls reuse the same server.
     */
    fun server(): LocalServer = server ?: LocalServer.start().also {
        server = it
        System.setProperty("localserver.url", it.url())
        // Stops the server when the JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { it.stop() })
    }

    /**
     * Lets the main looper run until [done] holds (network answers arrive on other threads), for at most [ms],
     * moving Robolectric's clock as real time passes so that work posted with a delay runs too.
     */
    fun waitFor(ms: Long = 30000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        var last = System.currentTimeMillis()
        fun run() {
            val now = System.currentTimeMillis()
            // Advances the looper's clock by the real time since the last call, e.g. 20 ms after a
            // 20 ms sleep, running every task that fell due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
        }
        while (System.currentTimeMillis() < end) {
            run()
            if (done()) return true
            Thread.sleep(20)
        }
        // One last run after the deadline, so an answer that arrives during the final sleep still
        // counts. A false result means the time ran out; no exception is thrown.
        run()
        return done()
    }

    /** Waits until the server has answered every call and the main looper has nothing due, for at most [ms]. */
    fun settle(ms: Long = 15000): Boolean {
        // Always spends 400 ms advancing the looper, since its condition never holds. This lets
        // work posted by the last action start its calls before the idle check.
        waitFor(400) { false }
        return waitFor(ms) { server().quiet(400) && shadowOf(Looper.getMainLooper()).isIdle }
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
        // The device's contacts (a stand-in provider) and the user's leave to read them.
        Robolectric.setupContentProvider(devicecontacts.DeviceContactsProvider::class.java, android.provider.ContactsContract.AUTHORITY)
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        // Robolectric creates a manifest's content providers only on first use; Picasso.get() needs its provider created.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        // setup() carries the activity through create, start, resume and becoming visible.
        return (if (intent != null) Robolectric.buildActivity(cls, intent) else Robolectric.buildActivity(cls)).setup()
    }

    /** The activity that [from] started last, created and shown. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): ActivityController<T>? {
        // Reading the next started intent consumes it, even when it is then rejected for naming
        // another class.
        val next = shadowOf(from).nextStartedActivity ?: return null
        if (next.component?.className != cls.name) return null
        return Robolectric.buildActivity(cls, next).setup()
    }

    /** The views shown under [root] (the hidden and gone ones left out, with all below them), in layout order. */
    fun shownViews(root: View): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            // Each parent is added before its children, so the list comes out in layout order.
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The texts a person would see: every shown TextView's text, in layout order. */
    fun visibleTexts(root: View): List<String> =
        shownViews(root).filterIsInstance<TextView>().filter { it.text.isNotBlank() }.map { it.text.toString() }
}
