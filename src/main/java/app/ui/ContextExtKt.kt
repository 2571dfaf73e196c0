/*
 * Activity extensions that put system services, the action bar, Navigation and Custom Tabs behind
 * one-line calls. Helpers that need a specific activity subclass check it with `is` and do nothing
 * otherwise. showProfileActionBar replaces the action bar with an inflated user view filled from
 * UserSessionManager, and a tap on that view navigates to the profile with the slide animations
 * from buildSlideAnimOptions. The @JvmName wrappers at the end expose the same calls with the
 * activity as an ordinary argument.
 */
package app.ui

import android.app.ActionBar
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import com.dornera.mainSDK.ui.components.RoundedProgressImage

import androidx.appcompat.app.AppCompatActivity
import ui.BaseActivity
import androidx.navigation.NavOptions
import androidx.browser.customtabs.CustomTabsIntent
import androidx.navigation.Navigation
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import app.core.UserSessionManager

/**
 * The clip label comes from the general_details string resource, and text is passed to the clip as
 * given, including null.
 */
fun AppCompatActivity.copyToClipboard(text: String?) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(getString(R.string.general_details), text)
    clipboard.setPrimaryClip(clip)
}

/**
 * Only the enter and pop-exit animations are set, so exit and pop-enter keep the NavOptions
 * defaults.
 */
fun AppCompatActivity.buildSlideAnimOptions(): NavOptions = NavOptions.Builder()
    .setEnterAnim(R.anim.forward)
    .setPopExitAnim(R.anim.back2)
    .build()

fun AppCompatActivity.hideKeyboard() {
    // currentFocus is null when no view has focus, and then there is no window token to pass, so
    // nothing is hidden.
    val view = currentFocus
    if (view != null) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

fun AppCompatActivity.resetActionBarIfAble() {
    val context = this
    if (context is BaseActivity) context.resetActionBar()
}

/**
 * The only effect is calling logout() when this is a MainNavActivity; any other activity is left
 * untouched.
 */
fun AppCompatActivity.resetMainNavBar() {
    val context = this
    if (context is MainNavActivity) {
        context.logout()
        return
    }
}

fun AppCompatActivity.openCustomTab(url: String?) {
    val customTabsIntent = CustomTabsIntent.Builder()
    // The builder goes to ThemeStyler before build(), so whatever ThemeStyler sets becomes part of
    // the launched intent.
    ThemeStyler.applyBarBackgroundToBuilder(customTabsIntent)
    customTabsIntent.build().launchUrl(this, Uri.parse(url))
}

fun AppCompatActivity.setActionBarTitle(title: String?) {
    supportActionBar?.setTitle(title)
}

fun AppCompatActivity.setDefaultActionBar() {
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowTitleEnabled(true)
    supportActionBar?.setDisplayShowCustomEnabled(false)
}

fun AppCompatActivity.showProfileActionBar() {
    try {
        val layoutInflater = LayoutInflater.from(this)

        val customViewActionBar = layoutInflater.inflate(R.layout.component_actionbar_user_image, null)
        if (customViewActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayShowCustomEnabled(true)
            // setDisplayOptions with a single flag replaces the whole option mask, so only the
            // custom view stays shown.
            supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            supportActionBar?.setCustomView(customViewActionBar)

            val userRoundedProgressImage = customViewActionBar.findViewById<RoundedProgressImage>(R.id.userRoundedProgressImage)
            userRoundedProgressImage.hideProgress()

            val userSessionManager = UserSessionManager
            // The picture URL is used when present, otherwise the theme placeholder; the next line
            // repeats the same null check, so a real picture is cached as PROFILE and the
            // placeholder as APPTHEME.
            val imageUri = userSessionManager.getCurrentUser()?.profile?.profilepicurl ?: ThemeManager2.getImages().placeholderProfile
            val cachedType = if (userSessionManager.getCurrentUser()?.profile?.profilepicurl != null) ImageCachedType.PROFILE else ImageCachedType.APPTHEME
            // The same string is passed as both of the first two arguments; the callback sets the
            // drawable only if getImageView() returns a view.
            ImageCache.loadImage(imageUri, imageUri, cachedType) {
                userRoundedProgressImage.getImageView()?.setImageDrawable(it)
            }

            val textViewName = customViewActionBar.findViewById<TextView>(R.id.tv_name)
            textViewName.text = userSessionManager.getCurrentUser()?.profile?.displayname ?: ""
            ThemeStyler.applyBarTextColorMedium(textViewName)

            val arrowImageView = customViewActionBar.findViewById<ImageView>(R.id.arrowImage)
            ThemeStyler.tintSecondaryImage(arrowImageView)

            customViewActionBar.setOnClickListener {
                navigateToProfile(it)
            }
        }
    } catch (e: IllegalStateException) {
        // An IllegalStateException anywhere in the setup is only printed, so the action bar can be
        // left partly configured.
        e.printStackTrace()
    }
}

/**
 * Uses the NavController of nav_host_fragment in this activity and opens navigation_profile with
 * no arguments.
 */
private fun AppCompatActivity.navigateToProfile(view: View?) {
    val activity: Activity = this
    Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(
        R.id.navigation_profile,
        null,
        buildSlideAnimOptions()
    )
}

fun AppCompatActivity.clearActionBarSubtitle() {
    val context = this
    if (context is BaseActivity) context.clearSubtitle()
}

/**
 * A null message and an empty message both fall back to general_error, so showErrorToast("") shows
 * the same text as showErrorToast().
 */
fun AppCompatActivity.showErrorToast(message: String? = getString(R.string.general_error)) {
    var safeMessage = message ?: getString(R.string.general_error)
    safeMessage = if (safeMessage.isEmpty()) getString(R.string.general_error) else safeMessage
    Toast.makeText(this, safeMessage, Toast.LENGTH_SHORT).show()
}

/**
 * Unlike showErrorToast, this shows the message as given, with no fallback.
 */
fun AppCompatActivity.showToast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

// The same helpers for callers that pass the activity as an argument.
@JvmName("hideKeyboardWith") fun hideKeyboard(activity: AppCompatActivity): Unit = activity.hideKeyboard()
@JvmName("resetActionBarIfAbleWith") fun resetActionBarIfAble(activity: AppCompatActivity): Unit = activity.resetActionBarIfAble()
@JvmName("clearActionBarSubtitleWith") fun clearActionBarSubtitle(activity: AppCompatActivity): Unit = activity.clearActionBarSubtitle()
@JvmName("setDefaultActionBarWith") fun setDefaultActionBar(activity: AppCompatActivity): Unit = activity.setDefaultActionBar()
@JvmName("setActionBarTitleWith") fun setActionBarTitle(activity: AppCompatActivity, title: String?): Unit = activity.setActionBarTitle(title)
@JvmName("showProfileActionBarWith") fun showProfileActionBar(activity: AppCompatActivity): Unit = activity.showProfileActionBar()
/**
 * Here message has no default, so callers must pass one; null still becomes general_error.
 */
@JvmName("showErrorToastWith") fun showErrorToast(activity: AppCompatActivity, message: String?): Unit = activity.showErrorToast(message)
