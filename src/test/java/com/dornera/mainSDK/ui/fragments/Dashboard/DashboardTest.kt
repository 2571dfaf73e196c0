/*
 * Tests the home tab against the server. Its counters must match what the same client calls return
 * when made directly, and each tile must open its screen and come back cleanly. Helpers find the
 * visible DashboardFragment among nested fragments, turn a callback call into a returned answer,
 * and check the front screen around a back step. One test counts LiveData observers by reflection.
 * Another points the client at a wrong base URL and restores it in finally. The last covers the
 * welcome videos and tutorial shown to a flagged account.
 */
package com.dornera.mainSDK.ui.fragments.Dashboard

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.viewpager.widget.ViewPager
import app.ids.ViewIds
import app.network.WebApiClient
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.ui.activities.ActionPathTutorial.ActionPathTutorialActivity
import com.dornera.mainSDK.ui.activities.Event.EventActivity
import com.dornera.mainSDK.ui.activities.Optimisms.OptimismListActivity
import com.dornera.mainSDK.ui.activities.WelcomeVideos.WelcomeVideosActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.AppRun
import testsupport.Taps
import viewmodels.DashboardViewModel

/** The home tab: counters and cards from the server, the tiles, sharing a card, the tutorial and the welcome videos. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    private fun dashboard(taps: Taps): DashboardFragment {
        // Flattens the fragment tree depth-first, each fragment followed by its children, so a
        // dashboard nested in the navigation host is found. Only a visible one is taken.
        fun all(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all((taps.front as FragmentActivity).supportFragmentManager.fragments).first { it is DashboardFragment && it.isVisible } as DashboardFragment
    }

    private fun count(taps: Taps, card: Int) =
        dashboard(taps).requireView().findViewById<View>(card).findViewById<TextView>(ViewIds.cardCount).text.toString()

    /** What the server answers to a call the app makes, as the signed-in user. */
    private fun ask(call: ((WebAPIResponse) -> Unit) -> Unit): WebAPIResponse {
        // The callback sets the answer, and waiting for it turns the asynchronous call into a
        // returned value. The test fails if no answer comes.
        var answer: WebAPIResponse? = null
        call { answer = it }
        assertTrue(AppRun.waitFor { answer != null })
        return answer!!
    }

    private fun backHome(taps: Taps, screen: String) {
        assertTrue(taps.screenName(), taps.screenName().endsWith(screen))
        taps.step("back")
        assertTrue(taps.screenName(), taps.screenName().endsWith("DashboardFragment"))
    }

    @Test
    fun countersAndCardsShowWhatTheServerHolds() {
        val taps = Taps.signIn()
        val alerts = ask { WebApiClient.getUnreadUserAlertCount(it) }.data.toString()
        val messages = ask { WebApiClient.getUnreadMessagesCount(it) }.data.toString()
        val infos = ask { WebApiClient.getAllLeadRecommendedActionItems(it) }.data as JSONArray
        // The recommended-actions count is the total of ActionPathItems over all entries, e.g.
        // entries with 3 and 2 items show 5.
        val actions = (0 until infos.length()).sumOf { infos.getJSONObject(it).getJSONArray("ActionPathItems").length() }
        assertEquals(alerts, count(taps, ViewIds.alertsCard))
        assertEquals(messages, count(taps, ViewIds.mailboxCard))
        assertEquals(actions.toString(), count(taps, ViewIds.recommendedActionsCard))
        // The pinned article leads the news pager.
        val texts = AppRun.visibleTexts(taps.front.window.decorView)
        // The pinned article's title is expected two places after the News heading in the order of
        // visible texts.
        assertEquals("Winter launch", texts[texts.indexOf("News") + 2])
    }

    @Test
    fun eachTileOpensItsScreenAndReturningDoesNotObserveTwice() {
        val taps = Taps.signIn()
        taps.step("New alerts"); backHome(taps, "AlertsFragment")
        taps.step("Messages"); backHome(taps, "MessagesFragment")
        taps.step("Recommended actions")
        assertTrue(AppRun.visibleTexts(taps.front.window.decorView).contains("Alice Archer"))
        backHome(taps, "RecommendedActionsFragment")
        dashboard(taps).requireView().findViewById<View>(ViewIds.newsLink).performClick(); taps.settle()
        backHome(taps, "NewsFragment")
        taps.step("Training videos"); backHome(taps, "TrainingVideosFragment")
        taps.step("FAQ"); backHome(taps, "FAQFragment")
        taps.step("Support requests"); backHome(taps, "SupportRequestsFragment")
        // After these returns every LiveData of the dashboard has one observer, the shown view's.
        val vm = DashboardFragment::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(dashboard(taps)) as DashboardViewModel
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
        for (data in listOf(vm.getCardItems(), vm.getOptimismCards(), vm.getUnreadCount(), vm.getMyEvents())) {
            assertEquals(1, (observers.get(data) as androidx.arch.core.internal.SafeIterableMap<*, *>).size())
        }
        dashboard(taps).requireView().findViewById<View>(ViewIds.optimismsLink).performClick(); taps.settle()
        assertTrue(taps.front is OptimismListActivity)
        taps.front.finish(); taps.settle()
        // The upcoming events come from GetUpcomingEvents; a row opens the event.
        val events = dashboard(taps).requireView().findViewById<ListView>(ViewIds.eventsList)
        assertEquals(1, events.adapter.count)
        // If the first row has no view yet, a new empty view is passed, since performItemClick
        // needs one. Position 0 picks the only event.
        events.performItemClick(events.getChildAt(0) ?: View(taps.front), 0, 0); taps.settle()
        assertTrue(taps.front is EventActivity)
    }

    @Test
    fun aFailingCounterCallKeepsTheCountShown() {
        val taps = Taps.signIn()
        val before = count(taps, ViewIds.alertsCard)
        val url = WebApiClient.baseUrl
        try {
            // The server knows no such path, so the calls made while opening and leaving Messages
            // fail. finally restores the URL so later tests reach the server.
            WebApiClient.baseUrl = url + "nothing-here/"
            taps.step("Messages")
            taps.step("back")
        } finally {
            WebApiClient.baseUrl = url
        }
        assertTrue(taps.screenName().endsWith("DashboardFragment"))
        // A failed count call leaves the alerts count as it was shown before.
        assertEquals(before, count(taps, ViewIds.alertsCard))
    }

    @Test
    fun welcomeVideosForAFlaggedUserThenTheTutorial() {
        val taps = Taps.signIn("wendy", "wendy123")
        // This account is flagged for welcome videos, so signing in lands on them before the home
        // tab. The second sign-in at the end checks that the server kept the answer.
        assertTrue(taps.front is WelcomeVideosActivity)
        assertTrue(AppRun.visibleTexts(taps.front.window.decorView).contains("Welcome"))
        taps.step("Don't show again")
        assertTrue(taps.screenName().endsWith("DashboardFragment"))
        // The tutorial: three pages, the button reads Skip until the last one, where it reads Done.
        taps.step("Start the tutorial")
        val tutorial = taps.front as ActionPathTutorialActivity
        assertTrue(AppRun.visibleTexts(tutorial.window.decorView).contains("Skip"))
        // Pages count from zero, so 2 is the third and last page, where the button reads Done.
        tutorial.findViewById<ViewPager>(ViewIds.viewPager).currentItem = 2
        taps.settle()
        taps.step("Done")
        assertTrue(tutorial.isFinishing)
        // The server was told: the next start shows no videos.
        val again = Taps.signIn("wendy", "wendy123")
        assertTrue(again.screenName(), again.screenName().endsWith("DashboardFragment"))
        assertFalse(again.front is WelcomeVideosActivity)
    }
}
