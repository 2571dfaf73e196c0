/*
 * Drives the activities that Robolectric builds as a user would, through text steps. step() parses
 * one step and taps or fills through tap, find and click; then settle() alternates AppRun.settle
 * with follow(). follow() builds each newly started activity onto a stack and tears down finished
 * ones, passing results back down. front is always the top of that stack, so every lookup reads
 * whatever follow() last brought up. show() and fail() print what is on screen, keeping toast and
 * dialog baselines between calls so that only new ones are reported.
 */
package testsupport

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/**
 * Drives the app by taps, as the start command's -Dstart.taps does: keeps the activities the app starts in a
 * stack as Android would (the started one comes up with its intent; on finish its result goes to the one below,
 * which comes back), and after each step waits for the server, prints the screen and saves target/start-N.png.
 * Steps: a shown text or content description to tap (in the dialog in front, else the screen, else an
 * options-menu title; scrolling down as a finger would while it is not shown), `@name` to tap the first shown view
 * with that id name (scrolling the same way), `id=value` to fill a field, `back`.
 */
class Taps(first: ActivityController<out Activity>, private val screenshots: Boolean = true) {
    companion object {
        /**
         * Starts the app at the launcher, signed out, signs in on the sign-in screen and settles on the main screen.
         * The test class starts the server first: `@JvmStatic @BeforeClass fun startServer() { AppRun.server() }`.
         */
        fun signIn(user: String = "demo", password: String = "demo123", screenshots: Boolean = false): Taps {
            // Checked first because the app reads the server URL only once, when its Application
            // is created.
            check(System.getProperty("localserver.url") != null) { "start the server before the app: AppRun.server() in @BeforeClass" }
            // Signed out, as a new start: the in-memory Realm outlives the tests of a class.
            io.realm.Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
            // Screenshots default to off here, unlike in the constructor.
            val taps = Taps(AppRun.start(com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity::class.java), screenshots)
            taps.settle()
            // Assumes the sign-in screen is in front after the wipe above, and fills it without
            // going through steps.
            taps.front.findViewById<EditText>(app.ids.ViewIds.txtLogin).setText(user)
            taps.front.findViewById<EditText>(app.ids.ViewIds.txtPassword).setText(password)
            taps.front.findViewById<View>(app.ids.ViewIds.btnLogin).performClick()
            taps.settle()
            return taps
        }
    }

    /**
     * requestCode is -1 when the activity was not started for a result, and follow() passes a
     * result back only for 0 or more. The intent is kept to name the request when the result is
     * delivered.
     */
    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int)

    private val stack = arrayListOf(Entry(first, first.intent, -1))
    /**
     * Baselines are taken at construction, so show() reports only the toasts and dialogs that come
     * after this object exists.
     */
    private var toasts = ShadowToast.shownToastCount()
    private var seenDialog: Dialog? = ShadowDialog.getLatestDialog()
    /**
     * Numbers the default screenshot names: start-1, start-2 and so on.
     */
    private var count = 0

    /**
     * Re-read on every use, so it always names the top of the stack as follow() last left it.
     */
    val front: Activity get() = stack.last().controller.get()

    /** The texts shown in the activity in front. */
    fun texts(): List<String> = AppRun.visibleTexts(front.window.decorView)

    /** The texts of the dialog in front, once one shows (none: empty). */
    fun dialogTexts(): List<String> {
        // Waits up to 2 seconds for a dialog; on timeout the result is an empty list rather than a
        // failure.
        AppRun.waitFor(2000) { dialog != null }
        return dialog?.window?.decorView?.let { AppRun.visibleTexts(it) } ?: emptyList()
    }

    /** Whether the user allows what the app asks for in the permission dialog (a device's camera can't run here). */
    var allowPermissions = true

    /** The intents the app started that no activity of its own answers (browser, share, dialer ...), oldest first. */
    val outside = ArrayList<Intent>()

    /** The dialog in front, if one is shown. */
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Waits for the server and follows the activities started or finished since, until nothing changes. */
    fun settle() {
        // Repeats because an activity brought up by follow() may itself call the server, or start
        // or finish another activity.
        do {
            AppRun.settle()
        } while (follow())
    }

    private fun follow(): Boolean {
        var changed = false
        val started = ArrayList<org.robolectric.shadows.ShadowActivity.IntentForResult>()
        // Each call takes the most recent start still queued. Inserting at index 0 leaves the list
        // oldest first, the order in which the activities are stacked.
        while (true) started.add(0, shadowOf(front).nextStartedActivityForResult ?: break)
        // The plain queue records the same starts. It is emptied so they are not picked up again
        // later, for instance by AppRun.follow.
        while (shadowOf(front).nextStartedActivity != null) { /* the same starts, already taken above */ }
        for (s in started) {
            // A permission request is not stacked. It is answered in place, or left pending when
            // allowPermissions is false.
            if (s.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") {
                if (allowPermissions) allowPermissions() else println("  (permission request left unanswered)")
                continue
            }
            val cls = activityClass(s.intent)
            if (cls == null) {
                // No activity of the app answers this intent, so it is recorded for the tests
                // instead of being built.
                outside.add(s.intent)
                println("  (started outside the app: " + describe(s.intent) + ")")
                continue
            }
            val below = stack.last().controller
            // The activity below is paused and stopped as on a device, unless it is already
            // finishing, in which case the loop below destroys it.
            if (!below.get().isFinishing) below.pause().stop()
            stack.add(Entry(Robolectric.buildActivity(cls, s.intent).setup(), s.intent, s.requestCode))
            changed = true
        }
        var i = stack.size - 1
        // Walks from the top down. The bottom entry is never removed, even when it finishes.
        while (i >= 0 && stack.size > 1) {
            val e = stack[i]
            val act = e.controller.get()
            if (act.isFinishing) {
                stack.removeAt(i)
                // Measured after the removal: i equal to the new size means the entry was the top.
                // E.g. with three entries, removing index 2 leaves size 2, so the entry at index 1
                // comes back to the front.
                val wasFront = i == stack.size
                e.controller.pause().stop().destroy()
                if (wasFront) {
                    val below = stack.last()
                    // Restart, then deliver the result, then resume, so the result arrives before
                    // the activity resumes, in the order Android uses.
                    below.controller.restart()
                    // The result code and data are read from the finishing activity's shadow.
                    if (e.requestCode >= 0) shadowOf(below.controller.get()).receiveResult(e.intent, shadowOf(act).resultCode, shadowOf(act).resultIntent)
                    below.controller.resume()
                }
                changed = true
            }
            // Steps down one; minOf keeps the index inside the stack after a removal.
            i = minOf(i - 1, stack.size - 1)
        }
        return changed
    }

    /** The user allows what the front activity asked for in the permission dialog, and the activity gets the answer. */
    private fun allowPermissions() {
        // When nothing was asked for, nothing happens.
        val request = shadowOf(front).lastRequestedPermission ?: return
        println("  (permissions allowed: " + request.requestedPermissions.joinToString() + ")")
        // Every requested permission is granted, then the activity's callback is called directly
        // with a grant for each one.
        shadowOf(front.application).grantPermissions(*request.requestedPermissions)
        front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
    }

    /** An intent for the print-out: its action, data and extras (a chooser shows the intent it wraps). */
    fun describe(intent: Intent): String {
        @Suppress("DEPRECATION")
        val inner = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        if (inner != null) return "chooser for " + describe(inner)
        val extras = intent.extras?.keySet()?.joinToString { it + "=" + intent.extras?.get(it) } ?: ""
        // Missing parts are dropped and empty extras are left out. E.g. an intent with an action
        // and data but no extras prints as those two, separated by a space.
        return listOfNotNull(intent.action, intent.dataString, intent.type, extras.ifEmpty { null }).joinToString(" ")
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(intent: Intent): Class<out Activity>? {
        // An explicit component names the class directly. Otherwise the package manager resolves
        // the intent, and no match gives null, which the caller treats as leaving the app.
        val name = intent.component?.className
            ?: front.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
            ?: return null
        return try {
            // A class that exists but is not an Activity also gives null.
            Class.forName(name).takeIf { Activity::class.java.isAssignableFrom(it) } as Class<out Activity>?
        } catch (e: ClassNotFoundException) {
            null
        }
    }

    /** Runs one step: a text to tap, `@name`, `id=value`, or `back`. */
    fun step(step: String) {
        val s = step.trim()
        when {
            // Back goes to a showing dialog first, else to the front activity.
            s == "back" -> {
                val d = dialog
                if (d != null) d.onBackPressed() else front.onBackPressed()
            }
            // An identifier followed by '=' fills a field. The value is everything after the first
            // '=' and may be empty. So a text to tap that looks like this is taken as a fill.
            Regex("^[A-Za-z_][A-Za-z0-9_]*=.*").matches(s) -> {
                val name = s.substringBefore('=')
                // An unknown id name gives 0, which finds no view and fails the step.
                val id = front.resources.getIdentifier(name, "id", front.packageName)
                // Looks in the dialog first, then on the screen. Any TextView counts, EditText
                // included.
                val field = (dialog?.window?.decorView?.findViewById<View>(id) ?: front.findViewById<View>(id)) as? TextView
                    ?: fail("no field with the id $name")
                field.text = s.substringAfter('=')
            }
            s.startsWith("@") -> {
                val id = front.resources.getIdentifier(s.substring(1), "id", front.packageName)
                // An unknown name (id 0) matches nothing, so the step fails once scrolling runs
                // out.
                tap(s) { id != 0 && it.id == id }
            }
            else -> tap(s) { v ->
                (v as? TextView)?.text?.toString()?.trim().equals(s, true) || v.contentDescription?.toString()?.trim().equals(s, true)
            }
        }
        // Every step, even a fill, ends by settling, so the next step sees the result of this one.
        settle()
    }

    /**
     * Taps the shown view that [matches] (in the dialog in front, else the screen), else the options-menu item titled
     * [what]; when none is shown, the scrollable views in front are scrolled down, as a finger would, until one shows
     * or they end.
     */
    private fun tap(what: String, matches: (View) -> Boolean) {
        // Re-evaluated on each call, since a dialog may come up or go away while tapping.
        fun root() = dialog?.window?.decorView ?: front.window.decorView
        // The first choice is a matching view that is actually on screen.
        find(root(), matches, shownOnly = true)?.let { click(it); return }
        // A match that exists but is off screen skips the menu and the wait and goes straight to
        // scrolling.
        if (find(root(), matches) == null) {
            // The options menu is tried only when no dialog is showing, and only for text steps,
            // not @name.
            val item = if (dialog == null && !what.startsWith("@")) menuItem(what) else null
            if (item != null) {
                front.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item)
                return
            }
            // What the app shows after a delay (a dialog posted 500 ms later) may not be up yet.
            if (AppRun.waitFor(2000) { find(root(), matches, shownOnly = true) != null }) return tap(what, matches)
        }
        var swipes = 0
        // Scrolls at most 100 times, settling after each one so that content loaded by scrolling
        // can arrive. Stops as soon as nothing can scroll further.
        while (find(root(), matches, shownOnly = true) == null && swipes++ < 100 && scrollDown(root())) settle()
        (find(root(), matches, shownOnly = true) ?: find(root(), matches))?.let { click(it); return }
        fail("nothing shows \"$what\"")
    }

    /** Scrolls each shown view under [root] that can scroll further down by most of its height; false when none can. */
    private fun scrollDown(root: View): Boolean {
        // Only views that can still scroll down and are at least partly visible take part.
        val scrollable = AppRun.shownViews(root).filter { it.canScrollVertically(1) && it.getGlobalVisibleRect(Rect()) }
        for (v in scrollable) {
            // Scrolls by three quarters of the height, e.g. 600 px for an 800 px view, so part of
            // what was shown stays on screen. A list moves its rows with scrollListBy.
            val by = v.height * 3 / 4
            if (v is android.widget.AbsListView) v.scrollListBy(by) else v.scrollBy(0, by)
        }
        return scrollable.isNotEmpty()
    }

    /** The first view under [root] that [matches], preferring one on screen; with [shownOnly], only one on screen. */
    private fun find(root: View, matches: (View) -> Boolean, shownOnly: Boolean = false): View? {
        val found = AppRun.shownViews(root).filter(matches)
        // Searches in layout order; without shownOnly, an off-screen match is the fallback.
        return found.firstOrNull { it.getGlobalVisibleRect(Rect()) } ?: found.firstOrNull().takeUnless { shownOnly }
    }

    private fun click(view: View) {
        // Climbs from the matched view to the first ancestor that handles a tap.
        var v: View? = view
        while (v != null) {
            val parent = v.parent
            // Inside a list or grid, the item click goes to the child directly below it, so a text
            // inside a row gives that row's position. A Spinner is left out, so the climb
            // continues to the Spinner itself rather than selecting the item it shows.
            if (parent is AdapterView<*> && parent !is android.widget.Spinner) {
                val pos = parent.getPositionForView(v)
                parent.performItemClick(v, pos, parent.getItemIdAtPosition(pos))
                return
            }
            // An EditText and the root view are passed over unless they have a listener, so a tap
            // on a field's text climbs further.
            if (v.hasOnClickListeners() || (v.isClickable && v !is EditText && v !== view.rootView)) {
                v.performClick()
                return
            }
            v = parent as? View
        }
        // When nothing along the way handles the tap, the matched view gets the click itself.
        view.performClick()
    }

    private fun menuItem(title: String): MenuItem? {
        // Builds a fresh menu filled by the activity's own create and prepare callbacks, so it
        // holds what the options menu would show now.
        val menu = MenuBuilder(front)
        front.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
        front.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)
        fun search(m: android.view.Menu): MenuItem? {
            for (i in 0 until m.size()) {
                val item = m.getItem(i)
                // Only visible items count; titles are trimmed and compared case-insensitively,
                // and submenus are searched depth-first.
                if (item.isVisible && (item.title?.toString()?.trim().equals(title, true))) return item
                item.subMenu?.let { sub -> search(sub)?.let { return it } }
            }
            return null
        }
        return search(menu)
    }

    /** The name of the screen in front: the activity and the fragment shown in it. */
    fun screenName(): String {
        fun shown(fragments: List<Fragment>): Fragment? {
            val f = fragments.lastOrNull { it.isVisible } ?: return null
            // Descends to the deepest visible fragment. A NavHostFragment is never named itself,
            // only what it shows, so an activity with a visible fragment inside a nav host gives
            // "ActivityName / FragmentName".
            return shown(f.childFragmentManager.fragments) ?: f.takeUnless { it is androidx.navigation.fragment.NavHostFragment }
        }
        val fragment = (front as? FragmentActivity)?.let { shown(it.supportFragmentManager.fragments) }
        // An activity with no visible fragment gives its name alone.
        return front.javaClass.simpleName + (fragment?.let { " / " + it.javaClass.simpleName } ?: "")
    }

    /** Prints the screen's name and texts, the toast or dialog shown since the last step, and saves a screenshot. */
    fun show(name: String = "start-" + (++count)) {
        println("== " + screenName() + " ==")
        AppRun.visibleTexts(front.window.decorView).forEach { println("  " + it) }
        webPages(front.window.decorView).forEach { println("  [web] " + it) }
        val latest = ShadowDialog.getLatestDialog()
        // Printed if it is showing or new since the last call, so a dialog that came and went
        // between steps is still reported.
        if (latest != null && (latest.isShowing || latest !== seenDialog)) {
            println("  [dialog]")
            latest.window?.decorView?.let { d -> AppRun.visibleTexts(d).forEach { println("    " + it) } }
        }
        seenDialog = latest
        val inFront = latest?.takeIf { it.isShowing }?.window?.decorView ?: front.window.decorView
        fieldErrors(inFront).forEach { println("  [error] " + it) }
        // Printed only when a toast was shown since the last call.
        if (ShadowToast.shownToastCount() > toasts) println("  [toast] " + ShadowToast.getTextOfLatestToast())
        toasts = ShadowToast.shownToastCount()
        if (screenshots) screenshot(inFront, name)
    }

    /** The error messages that shown fields carry (a form's own check), as "<field id name>: <message>". */
    private fun fieldErrors(root: View): List<String> = AppRun.shownViews(root).filterIsInstance<TextView>().filter { it.error != null }
        .map { (if (it.id != View.NO_ID) it.resources.getResourceEntryName(it.id) else "?") + ": " + it.error }

    /** What each shown web view was given to load: its URL, or the start of its HTML. */
    fun webPages(root: View): List<String> = AppRun.shownViews(root).filterIsInstance<android.webkit.WebView>().mapNotNull {
        val web = shadowOf(it)
        // A URL load is preferred; otherwise the first 120 characters of the data given to either
        // data loader are used.
        web.lastLoadedUrl ?: web.lastLoadData?.data?.take(120) ?: web.lastLoadDataWithBaseURL?.data?.take(120)
    }

    private fun screenshot(root: View, name: String) {
        // Falls back to 1080 by 1920 when the view has not been laid out.
        val w = if (root.width > 0) root.width else 1080
        val h = if (root.height > 0) root.height else 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // FileOutputStream does not create folders, so target/ must already exist.
        val file = File("target/$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.path)
    }

    private fun fail(why: String): Nothing {
        println("step failed: $why; on screen:")
        // Saves start-failed when screenshots are on, then throws so that JUnit reports the
        // failure.
        show("start-failed")
        throw AssertionError(why)
    }
}
