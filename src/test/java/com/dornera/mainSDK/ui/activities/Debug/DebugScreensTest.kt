package com.dornera.mainSDK.ui.activities.Debug

import app.network.WebApiClient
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
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    private fun texts(taps: Taps) = AppRun.visibleTexts(taps.front.window.decorView)

    /** The launcher with nobody signed in (the in-memory Realm outlives the tests of a class). */
    private fun signedOutStart(): Taps {
        io.realm.Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        return Taps(AppRun.start(MainNavActivity::class.java), false).also { it.settle() }
    }

    private fun openDebug(taps: Taps) {
        repeat(15) { taps.step("Version 1.0") }
        assertTrue(taps.front is DebugActivity)
    }

    @Test
    fun theDebugScreenShowsTheDeviceAndAnEnvironmentSwitchKeepsTheLocalServer() {
        val taps = signedOutStart()
        openDebug(taps)
        assertTrue(texts(taps).containsAll(listOf("Device Info", "Model", "App Version", "API Test")))
        taps.step("Prod")
        taps.step("Dev")
        assertTrue(texts(taps).contains("Dev"))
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
        AppRun.waitFor(30000) { texts(taps).contains("Lead") }
        taps.settle()
        val shown = texts(taps)
        assertTrue(shown.containsAll(listOf("Authenticate", "GetMobileMenuActions", "GetSmartNewsFeed")))
        assertEquals("Passed", shown[shown.indexOf("Authenticate") + 1])
        taps.step("Authenticate")
        assertTrue(taps.front is APITestDetailActivity)
    }
}
