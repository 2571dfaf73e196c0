/*
 * Runs as a JUnit test only so that the app can be started by hand. It builds the launcher
 * activity, settles, and prints and saves each screen through Taps.show. Sign-in fills the sign-in
 * fields directly rather than through Taps steps, and happens only when start.user is given; the
 * taps property is read only after that.
 */
package testsupport

import android.widget.Button
import android.widget.EditText
import app.ids.ViewIds
import com.dornera.mainSDK.ui.activities.Login.LoginActivity
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): boots the app under Robolectric against the local server, opens the launcher,
 * prints the texts on screen and saves a screenshot under target/. Given -Dstart.user and -Dstart.password it
 * signs in on the sign-in screen and shows the main screen the same way; -Dstart.taps then runs its steps
 * (see [Taps]), separated by ';'.
 * Run: mvn test -Dtest=StartApp [-Dstart.user=demo -Dstart.password=demo123 [-Dstart.taps="Leads;..."]]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @JvmStatic @BeforeClass fun startServer() {
            // A spinner reports a selection as on a device: after layout, and only when it changes.
            System.setProperty("robolectric.useRealSpinnerSelection", "true")
            println("local server: " + AppRun.server().url())
        }
    }

    @Test
    fun start() {
        val taps = Taps(AppRun.start(MainNavActivity::class.java))
        taps.settle()
        // When the launcher does not land on the sign-in screen, only that screen is shown and
        // nothing else runs.
        if (taps.front !is LoginActivity) { taps.show("start-main"); return }
        taps.show("start-login")
        val user = System.getProperty("start.user") ?: return
        val login = taps.front
        login.findViewById<EditText>(ViewIds.txtLogin).setText(user)
        // A missing password is entered as an empty field.
        login.findViewById<EditText>(ViewIds.txtPassword).setText(System.getProperty("start.password") ?: "")
        login.findViewById<Button>(ViewIds.btnLogin).performClick()
        taps.settle()
        // Still being on the sign-in screen after settling counts as a failed sign-in; the taps
        // still run afterwards.
        taps.show(if (taps.front is LoginActivity) "start-login-failed" else "start-main")
        val steps = System.getProperty("start.taps") ?: return
        // Blank pieces, such as the one after a trailing ';', are skipped. Each step is trimmed
        // again by Taps.step and followed by a numbered screenshot.
        for (step in steps.split(';').filter { it.isNotBlank() }) {
            println("> " + step.trim())
            taps.step(step)
            taps.show()
        }
    }
}
