/*
 * Serves as the base activity: it registers itself as the theme listener whenever it resumes and
 * restyles its action bar and status bar from the current theme. A theme change is moved to the
 * main thread and ends in refreshScreen, which subclasses can extend. The back helpers all end in
 * goBack and its reverse slide.
 */
package ui

import android.app.Application
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.core.ThemeListener
import app.core.ThemeManager2
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.AppSettings
import com.dornera.mainSDK.data.SMApplication
import settings.SecuritySettings

/**
 * Base of the app's activities: follows theme changes while it is in front, styles its bars from
 * the theme and gives subclasses the shared navigation and action-bar helpers.
 */
open class BaseActivity : AppCompatActivity(), ThemeListener {

    /** The app's settings, read by subclasses as `application.appSettings`. */
    protected val Application.appSettings: AppSettings
        get() = (this as SMApplication).appSettings

    /** The signed-in accounts store, read by subclasses as `application.securitySettings`. */
    protected val Application.securitySettings: SecuritySettings
        get() = (this as SMApplication).securitySettings

    override fun onResume() {
        super.onResume()
        // Only the activity in front listens; a theme loaded meanwhile is applied here.
        ThemeManager2.setListener(this)
        refreshScreen()
    }

    override fun onThemeChanged() {
        // runOnUiThread runs at once when it is already on the main thread and posts otherwise, so
        // onThemeUpdated always touches views on the main thread.
        runOnUiThread { onThemeUpdated() }
    }

    /** Called on the main thread when a new theme has been applied. */
    open fun onThemeUpdated() {
        refreshScreen()
    }

    /** Re-applies the theme to this screen. */
    open fun refreshScreen() {
        setupBaseLayout()
    }

    /** Colours the action bar and status bar from the current theme. */
    fun setupBaseLayout() {
        ThemeStyler.applyActionBarTheme(this, supportActionBar)
        ThemeStyler.applyStatusBarStyle(this)
    }

    fun titleBar(): ActionBar? = supportActionBar

    fun setToolbar(toolbar: Toolbar?) {
        setSupportActionBar(toolbar)
    }

    /** Restores the themed action bar after a loading state (the menu, with a search open in it, stays). */
    fun resetActionBar() {
        setupBaseLayout()
    }

    fun clearSubtitle() {
        supportActionBar?.subtitle = null
    }

    /** Closes the screen with the backward slide. */
    fun goBack() {
        finish()
        // Called after finish so that the override applies to the closing transition.
        overridePendingTransition(R.anim.back, R.anim.back2)
    }

    /**
     * navigateBack, closeActivity and finishActivity only delegate to goBack, so a change to
     * goBack changes every one of these back paths.
     */
    fun navigateBack() {
        goBack()
    }

    fun closeActivity() {
        goBack()
    }

    fun finishActivity() {
        goBack()
    }

    /** The Facebook session is gone or lacks the page rights: the user has to sign in to it again. */
    fun requestFacebookLogin() {
        // Only informs the user with a long toast; no sign-in screen is opened here.
        Toast.makeText(this, getString(R.string.general_facebookrequired), Toast.LENGTH_LONG).show()
    }
}
