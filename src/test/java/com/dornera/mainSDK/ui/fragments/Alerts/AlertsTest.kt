/*
 * Checks the alerts screen reached from the home tab's alerts tile. It reads the ListView adapter
 * directly, so rows scrolled off screen still count. Helpers turn the adapter into Alert objects
 * and titles, and tap scrolls a row into view before stepping to its text. Tests follow the unread
 * counter back on home, the type filter, removal in edit mode under a filter, and the screen each
 * kind of alert opens.
 */
package com.dornera.mainSDK.ui.fragments.Alerts

import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.alerts.AlertTypeFilter
import com.dornera.mainSDK.data.models.messages.Alert
import com.jeunesseglobal.JMobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppRun
import testsupport.Taps

/** The alerts from the home tab's alerts tile: the list, its type filter, edit mode and what an alert opens. */
@RunWith(RobolectricTestRunner::class)
class AlertsTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /**
     * Parses the alerts card's count text as an Int, so a non-numeric label fails the test.
     */
    private fun unreadOnHome(t: Taps) = t.front.findViewById<View>(R.id.alertsCard).findViewById<TextView>(R.id.cardCount).text.toString().toInt()

    private fun alerts(t: Taps): List<Alert> {
        val list = t.front.findViewById<ListView>(R.id.listView)
        return (0 until list.adapter.count).map { list.adapter.getItem(it) as Alert }
    }

    private fun titles(t: Taps) = alerts(t).map { it.title }

    /** Taps the alert with this title, scrolled into the list's shown rows first. */
    private fun tap(t: Taps, title: String) {
        // Selecting the alert's adapter index lays its row out, so the step can find the title
        // among the shown rows.
        t.front.findViewById<ListView>(R.id.listView).setSelection(titles(t).indexOf(title))
        t.settle()
        t.step(title)
    }

    @Test
    fun theAlertsListShowsTheUsersAlertsAndOpeningOneMarksItRead() {
        val t = Taps.signIn()
        val before = unreadOnHome(t)
        t.step("New alerts")
        assertEquals("MainNavActivity / AlertsFragment", t.screenName())
        assertTrue(titles(t).containsAll(listOf("New sample request", "Winter launch", "Support replied")))
        assertEquals("Filter (${alerts(t).size})", t.front.findViewById<Button>(R.id.filterButton).text)
        assertFalse(alerts(t).first { it.title == "New sample request" }.read)
        tap(t, "New sample request")
        t.step("back")
        assertTrue(alerts(t).first { it.title == "New sample request" }.read)
        t.step("back")
        // Opening one unread alert lowers the home counter by exactly one, e.g. 5 before and 4
        // after returning.
        assertEquals(before - 1, unreadOnHome(t))
    }

    @Test
    fun theFilterHidesTheTypesLeftUnticked() {
        val t = Taps.signIn()
        t.step("New alerts")
        val all = alerts(t).size
        t.step("Filter ($all)")
        assertEquals("AlertFilterActivity", t.screenName())
        assertTrue(t.texts().containsAll(listOf("News", "Badges", "Lead orders", "Support")))
        t.step("Badges")
        t.step("Done")
        assertEquals("MainNavActivity / AlertsFragment", t.screenName())
        // Unticking Badges hides type 3. The expected drop of two means two listed alerts are of
        // that type, and the button's count follows the shown list.
        assertTrue(alerts(t).none { it.type == 3 })
        assertEquals(all - 2, alerts(t).size)
        assertEquals("Filter (${all - 2})", t.front.findViewById<Button>(R.id.filterButton).text)
    }

    @Test
    fun editModeRemovesTheSelectedAlertsAndRemoveAllOnlyTheListedOnes() {
        val t = Taps.signIn()
        t.step("New alerts")
        t.step("Edit")
        tap(t, "Tip: groups")
        tap(t, "Tip: reminders")
        t.step("Remove(2)")
        t.step("Yes")
        assertTrue(titles(t).none { it!!.startsWith("Tip:") })
        val left = alerts(t).size

        // Hiding every type from 0 to 20 except 7 leaves only the type-7 alert listed, so Remove
        // All should delete that one alert alone.
        AlertTypeFilter.setHiddenTypes((0..20).toSet() - 7)
        t.step("back")
        t.step("New alerts")
        assertEquals(listOf("Event changed"), titles(t))
        t.step("Edit")
        t.step("Remove All")
        t.step("Yes")
        assertEquals(emptyList<String>(), titles(t))
        // The filter is set on a shared object, so it is cleared before the list is reopened and
        // before later tests run.
        AlertTypeFilter.setHiddenTypes(emptySet())
        t.step("back")
        t.step("New alerts")
        // One alert fewer than after the first removal shows that Remove All removed only the
        // listed alert.
        assertEquals(left - 1, alerts(t).size)
    }

    @Test
    fun anAlertOpensWhatItIsAbout() {
        val t = Taps.signIn()
        t.step("New alerts")
        // The arguments of the fragment now shown in the navigation host, read to check what the
        // alert passed to its destination.
        fun args() = (t.front as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment?.arguments
        // Each check starts from the alerts list and backs out to it, so alerts can be opened one
        // after another. The title serves as the assertion message.
        fun opens(title: String, screen: String, check: () -> Unit = {}) {
            tap(t, title)
            assertEquals(title, "MainNavActivity / $screen", t.screenName())
            check()
            t.step("back")
        }
        opens("Winter launch", "WebViewFragment") {
            assertEquals("https://www.brand.example/news/winter-launch", args()?.getString("url"))
        }
        opens("Reminder", "LeadDetailFragment") { assertTrue(t.texts().any { it.contains("Ben") }) }
        opens("New order", "LeadOrderDetailFragment") { assertTrue(args()?.getString("order")!!.contains("50077")) }
        opens("Badge earned", "BadgeViewFragment") { assertTrue(t.texts().contains("First lead")) }
        opens("Actions due", "RecommendedActionsFragment")
        opens("Support replied", "SupportRequestChatFragment") {
            assertTrue(t.texts().contains("My lead list does not refresh."))
        }
    }
}
