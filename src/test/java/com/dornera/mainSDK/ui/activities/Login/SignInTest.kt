/*
 * Drives sign-in end to end under Robolectric. Each test clears the local Realm so it starts
 * signed out, launches the main screen, follows it to the sign-in screen and types credentials
 * there. Robolectric does not hand activity results back by itself, so the helpers pass the
 * sign-in and terms results to the waiting activity by hand. Outcomes are read from the session
 * manager's current user, from toasts and field errors, and from the navigation controller's
 * current destination.
 */
package com.dornera.mainSDK.ui.activities.Login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.core.UserSessionManager
import app.ids.ViewIds
import app.network.WebApiClient
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import com.dornera.mainSDK.ui.activities.TOS.TOSActivity
import com.jeunesseglobal.JMobile.R
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testsupport.AppRun

/** The start: launcher -> sign-in -> terms -> main navigation with the home tab, against the local server. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    companion object {
        /**
         * Runs once per class, before any test. Later the same call is used to reach the server,
         * as when its tokens are expired.
         */
        @JvmStatic @BeforeClass fun startServer() { AppRun.server() }
    }

    @Before
    fun signedOut() {
        // Deleting every Realm object removes any stored user, so each test starts signed out. The
        // wrong-password test relies on this when it expects no current user.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
    }

    private class Started(val main: ActivityController<MainNavActivity>, val login: ActivityController<LoginActivity>)

    /**
     * A signed-out start must open the sign-in screen. When it doesn't, follow yields null and the
     * assertion reports that before the !! below could throw.
     */
    private fun launch(): Started {
        val main = AppRun.start(MainNavActivity::class.java)
        val login = AppRun.follow(main.get(), LoginActivity::class.java)
        assertNotNull("a signed-out start opens the sign-in screen", login)
        return Started(main, login!!)
    }

    private fun signIn(login: LoginActivity, name: String, password: String) {
        login.findViewById<EditText>(ViewIds.txtLogin).setText(name)
        login.findViewById<EditText>(ViewIds.txtPassword).setText(password)
        login.findViewById<Button>(ViewIds.btnLogin).performClick()
    }

    private fun backToMain(s: Started) {
        // Hands RESULT_OK from the sign-in intent back to the main activity, as the system would
        // on a device. It then pauses two seconds on a condition that never holds, so the main
        // screen can set up its navigation.
        shadowOf(s.main.get()).receiveResult(s.login.intent, Activity.RESULT_OK, null)
        AppRun.waitFor(2000) { false }
    }

    @Test
    fun signingInWithTheSeededUserShowsTheHomeTab() {
        val s = launch()
        signIn(s.login.get(), "demo", "demo123")
        // A finishing sign-in screen marks a successful sign-in, and the session then holds the
        // seeded user.
        assertTrue(AppRun.waitFor { s.login.get().isFinishing })
        assertEquals("demo", UserSessionManager.getCurrentUser()?.username)
        backToMain(s)
        val nav = s.main.get().findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.navigation_dashboard, nav.currentDestination?.id)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageAndStaysOnSignIn() {
        val s = launch()
        signIn(s.login.get(), "demo", "wrong-password")
        assertTrue(AppRun.waitFor { ShadowToast.getLatestToast() != null })
        assertFalse(ShadowToast.getTextOfLatestToast().isNullOrEmpty())
        assertFalse(s.login.get().isFinishing)
        assertNull(UserSessionManager.getCurrentUser())
    }

    @Test
    fun aShortPasswordIsMarkedOnTheFieldAndNothingIsSent() {
        val s = launch()
        signIn(s.login.get(), "demo", "abc")
        // A fixed one-second pause with nothing to wait for. A toast after it would mean a request
        // had been sent and answered.
        AppRun.waitFor(1000) { false }
        assertNotNull(s.login.get().findViewById<EditText>(ViewIds.txtPassword).error)
        assertNull(ShadowToast.getLatestToast())
        assertFalse(s.login.get().isFinishing)
    }

    @Test
    fun termsNotYetAcceptedOpenTheTermsAndAcceptingSignsIn() {
        val s = launch()
        signIn(s.login.get(), "newrep", "newrep123")
        var tos: ActivityController<TOSActivity>? = null
        // follow is retried inside the wait because the terms screen opens only after the server
        // answers the sign-in.
        assertTrue(AppRun.waitFor { tos = AppRun.follow(s.login.get(), TOSActivity::class.java); tos != null })
        tos!!.get().findViewById<Button>(R.id.btnAccept).performClick()
        assertTrue(AppRun.waitFor { tos!!.get().isFinishing })
        // The terms screen's own result code is passed back to the sign-in screen, which finishes
        // only once it receives it.
        shadowOf(s.login.get()).receiveResult(tos!!.intent, shadowOf(tos!!.get()).resultCode, null)
        assertTrue(AppRun.waitFor { s.login.get().isFinishing })
        assertEquals(true, UserSessionManager.getCurrentUser()?.acceptedTermsOfService)
    }

    @Test
    fun anExpiredTokenSignsInAgainAndTheCallGoesThrough() {
        val s = launch()
        signIn(s.login.get(), "demo", "demo123")
        assertTrue(AppRun.waitFor { s.login.get().isFinishing })
        val before = UserSessionManager.getCurrentUser()?.token
        // Tokens are expired on the server after signing in. The request still succeeding, with a
        // stored token that differs from the one before, shows the client signed in again by
        // itself.
        AppRun.server().expireTokens()
        var answered = false
        WebApiClient.getLeadStatuses { answered = it.success }
        assertTrue(AppRun.waitFor { answered })
        assertTrue(before != UserSessionManager.getCurrentUser()?.token)
    }

    @Test
    fun theSignedInAccountIsOfferedOnTheNextSignIn() {
        val s = launch()
        signIn(s.login.get(), "demo", "demo123")
        assertTrue(AppRun.waitFor { s.login.get().isFinishing })
        val again = AppRun.start(LoginActivity::class.java).get()
        val users = again.findViewById<RecyclerView>(ViewIds.rvUsers)
        // The saved-accounts list fills after the screen starts, so the pause comes before
        // counting. Exactly one entry is the account signed in above.
        AppRun.waitFor(1000) { false }
        assertEquals(1, users.adapter?.itemCount)
    }
}
