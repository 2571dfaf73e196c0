package testsupport

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import app.ids.ViewIds
import com.dornera.mainSDK.ui.activities.Login.LoginActivity
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): boots the app under Robolectric against the local server, opens the launcher,
 * prints the texts on screen and saves a screenshot under target/. Given -Dstart.user and -Dstart.password it
 * signs in on the sign-in screen and shows the main screen the same way.
 * Run: mvn test -Dtest=StartApp [-Dstart.user=demo -Dstart.password=demo123]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        @JvmStatic @BeforeClass fun startServer() { println("local server: " + AppRun.server().url()) }
    }

    private fun show(activity: android.app.Activity, name: String) {
        AppRun.waitFor(3000) { false }
        val root = activity.window.decorView
        println("== " + activity.javaClass.simpleName + " ==")
        AppRun.visibleTexts(root).forEach { println("  " + it) }
        val w = if (root.width > 0) root.width else 1080
        val h = if (root.height > 0) root.height else 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath)
    }

    @Test
    fun start() {
        val main = AppRun.start(MainNavActivity::class.java).get()
        val loginRun = AppRun.follow(main, LoginActivity::class.java)
        if (loginRun == null) { show(main, "start-main"); return }
        val login = loginRun.get()
        show(login, "start-login")
        val user = System.getProperty("start.user") ?: return
        login.findViewById<EditText>(ViewIds.txtLogin).setText(user)
        login.findViewById<EditText>(ViewIds.txtPassword).setText(System.getProperty("start.password") ?: "")
        login.findViewById<Button>(ViewIds.btnLogin).performClick()
        if (!AppRun.waitFor { login.isFinishing }) { show(login, "start-login-failed"); return }
        shadowOf(main).receiveResult(loginRun.intent, android.app.Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        show(main, "start-main")
    }
}
