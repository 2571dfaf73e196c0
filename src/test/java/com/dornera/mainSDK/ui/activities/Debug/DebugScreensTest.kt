/*
 * Robolectric tests of the debug screens reached from the sign-in screen: the device info and
 * environment switch, the API test suite run against the local server with its result detail, and
 * the saved accounts list. Each test steers the app through Taps by visible text and checks the
 * front activity and the shown texts. The accounts test also checks the Realm contents.
 */
package com.dornera.mainSDK.ui.activities.Debug

import app.network.WebApiClient
import com.dornera.mainSDK.data.models.user.User
import com.dornera.mainSDK.ui.activities.APITest.APITestActivity
import com.dornera.mainSDK.ui.activities.APITestDetails.APITestDetailActivity
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.AppRun
import testsupport.Taps

/** The debug screens, opened by 15 taps on the sign-in screen's version label. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp") // the whole debug list on one screen
class DebugScreensTest {
    companion object {
        /**
         * Runs once before the tests of this class. The URL of this same server is what the
         * environment test expects the API client to keep.
         */
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    /** The launcher with nobody signed in (the in-memory Realm outlives the tests of a class). */
    private fun signedOutStart(): Taps {
        // Deletes every object in the default Realm in one transaction, so the launcher can't find
        // a user left behind by an earlier test.
        io.realm.Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        return Taps(AppRun.start(MainNavActivity::class.java), false).also { it.settle() }
    }

    private fun openDebug(taps: Taps) {
        // Each step taps the version label, so the label must be on screen; the check below shows
        // that the taps opened DebugActivity.
        repeat(15) { taps.step("Version 1.0") }
        assertTrue(taps.front is DebugActivity)
    }

    @Test
    fun theDebugScreenShowsTheDeviceAndAnEnvironmentSwitchKeepsTheLocalServer() {
        val taps = signedOutStart()
        openDebug(taps)
        assertTrue(taps.texts().containsAll(listOf("Device Info", "Model", "App Version", "API Test")))
        // Switching to another environment and back must not move the client off the local server,
        // as the base URL check shows.
        taps.step("Prod")
        taps.step("Dev")
        assertTrue(taps.texts().contains("Dev"))
        assertEquals(AppRun.server().url(), WebApiClient.baseUrl)
    }

    @Test
    fun theApiTestRunsItsSuiteAgainstTheServerAndShowsOneResult() {
        val taps = signedOutStart()
        openDebug(taps)
        taps.step("API Test")
        assertTrue(taps.front is APITestActivity)
        taps.step("usernameInput=demo")
        taps.step("passwordInput=demo123")
        taps.step("OK")
        // Polls for up to 30000 ms for a "Lead" text, then settles, so the whole result list is
        // shown before it is read.
        AppRun.waitFor(30000) { taps.texts().contains("Lead") }
        taps.settle()
        val shown = taps.texts()
        assertTrue(shown.containsAll(listOf("Authenticate", "GetMobileMenuActions", "GetSmartNewsFeed")))
        // Reads the text right after "Authenticate" as that test's status.
        assertEquals("Passed", shown[shown.indexOf("Authenticate") + 1])
        taps.step("Authenticate")
        assertTrue(taps.front is APITestDetailActivity)
        taps.step("back")
        taps.step("GetUserVideoPlaylist") // further down: the list scrolls to it
        assertTrue(taps.texts().any { "success: true" in it && "Starter pack" in it })
        // The delete shows its own answer, not the add's before it.
        taps.step("back")
        taps.step("DeleteYouTubeVideo")
        assertTrue(taps.texts().any { "The video was not found." in it })
    }

    @Test
    fun savedAccountsListTheUsersWhoSignedInAndOneIsDeleted() {
        // Signing in with two accounts, one after the other, leaves both saved for the Login
        // Accounts list.
        val taps = Taps.signIn("admin2", "admin123")
        taps.step("More")
        taps.step("Sign out")
        taps.step("Sign in with another account")
        taps.step("txtLogin=demo")
        taps.step("txtPassword=demo123")
        taps.step("Sign in")
        taps.step("More")
        taps.step("Sign out")
        openDebug(taps)
        taps.step("Login Accounts")
        assertTrue(taps.texts().containsAll(listOf("admin2", "demo")))
        taps.step("Delete")
        // Checks the stored User rows as well as the screen, so only admin2 is removed.
        assertEquals(listOf("demo"), io.realm.Realm.getDefaultInstance().where(User::class.java).findAll().map { it.username })
        assertTrue(taps.texts().contains("demo") && !taps.texts().contains("admin2"))
    }
}
