/*
 * Fragment extensions that mostly forward to the activity helpers after checking that a host
 * activity exists and has the right type, so a detached fragment or a host of another type turns
 * many calls into no-ops. The navigation helpers act only inside MainNavActivity or
 * MyEventsActivity and use the same slide animations. configureTabActionBar changes the action bar
 * only for the five top-level tab fragments. The @JvmName wrappers at the end expose the same
 * calls with the fragment as an ordinary argument.
 */
package app.ui

import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.ui.activities.Event.MyEvents.MyEventsActivity
import com.dornera.mainSDK.ui.activities.MainNav.MainNavActivity
import com.dornera.mainSDK.ui.fragments.Dashboard.DashboardFragment
import com.dornera.mainSDK.ui.fragments.Leads.LeadsFragment
import com.dornera.mainSDK.ui.fragments.More.MoreFragment
import com.dornera.mainSDK.ui.fragments.Share.ShareFragment
import com.dornera.mainSDK.ui.fragments.Stats.StatsFragment

import androidx.appcompat.app.AppCompatActivity
import ui.BaseActivity
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment

/**
 * Does nothing when the fragment is detached or its host is not an AppCompatActivity.
 */
fun Fragment.copyFragmentText(text: String?) {
    val activity = this.activity
    if (activity != null && activity is AppCompatActivity) {
        activity.copyToClipboard(text)
    }
}

/**
 * Same enter and pop-exit animations as buildSlideAnimOptions, built without touching the fragment
 * or its host.
 */
fun Fragment.buildFragmentSlideAnimOptions(): NavOptions = NavOptions.Builder()
    .setEnterAnim(R.anim.forward)
    .setPopExitAnim(R.anim.back2)
    .build()
fun Fragment.hideFragmentKeyboard(){
    val activity = this.activity
    if (activity != null && activity is AppCompatActivity) {
        activity.hideKeyboard()
    }
}
/**
 * Checks for BaseActivity directly rather than going through resetActionBarIfAble, with the same
 * effect.
 */
fun Fragment.resetFragmentActionBar(){
    val activity = this.activity
    if (activity != null && activity is BaseActivity) {
        activity.resetActionBar()
    }
}
/**
 * Through resetMainNavBar, this ends in logout() only when the host is a MainNavActivity.
 */
fun Fragment.resetFragmentMainNavBar(){
    val activity = this.activity
    if (activity != null && activity is AppCompatActivity) {
        activity.resetMainNavBar()
    }
}
fun Fragment.openFragmentCustomTab(url: String?){
    val activity = this.activity
    if (activity != null && activity is AppCompatActivity) {
        activity.openCustomTab(url)
    }
}

/**
 * With any other host, or with no host, the call is ignored before any NavController lookup.
 */
fun Fragment.navigateUp() {
    if (activity is MyEventsActivity || activity is MainNavActivity) {
        NavHostFragment.findNavController(this).navigateUp()
    }
}

/**
 * An id the current graph does not contain makes navigate throw IllegalArgumentException; bundle
 * may be null.
 */
fun Fragment.navigateToDestination(destinationId: Int, bundle: Bundle? = null) {
    if (activity is MainNavActivity || activity is MyEventsActivity) {
        NavHostFragment.findNavController(this).navigate(destinationId, bundle, buildFragmentSlideAnimOptions())
    }
}
fun Fragment.attachFragment(fragment: Fragment, bundle: Bundle?){
    // Opens the nav graph's destination that shows this fragment's class.
    val destination = NavHostFragment.findNavController(this).graph.firstOrNull { (it as? androidx.navigation.fragment.FragmentNavigator.Destination)?.className == fragment.javaClass.name }
    // Only the graph's direct children are searched, so a destination inside a nested graph never
    // matches and nothing happens; the passed instance contributes only its class name.
    destination?.let { navigateToDestination(it.id, bundle) }
}
fun Fragment.setFragmentTitle(title: String?){
    val activity = this.activity
    if(activity != null) {
        // Unlike the other helpers, this cast is unchecked and throws ClassCastException when the
        // host activity is not a BaseActivity.
        val actionBar = (activity as BaseActivity).supportActionBar
        actionBar?.setTitle(title)
    }
}
fun Fragment.clearFragmentSubtitle(){
    val activity = this.activity
    if(activity != null && activity is BaseActivity) {
        // Unlike setFragmentTitle, this checks the type first and skips hosts that are not
        // BaseActivity.
        val actionBar = (activity as BaseActivity).clearSubtitle()
    }
}
/**
 * Uses the same null and empty fallback as showErrorToast; getString needs the fragment to be
 * attached, and the host activity is the toast's context.
 */
fun Fragment.showFragmentErrorToast(message: String? = getString(R.string.general_error)) {
    var safeMessage = message ?: getString(R.string.general_error)
    safeMessage = if (safeMessage.isEmpty()) getString(R.string.general_error) else safeMessage
    Toast.makeText(activity, safeMessage, Toast.LENGTH_SHORT).show()
}

/**
 * Shows the message as given, with no fallback text.
 */
fun Fragment.showFragmentToast(message: String?) {
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
}

//Fragment Extensions
fun Fragment.configureTabActionBar() {
    val activity = this.activity
    if(activity != null) {
        // For the five listed tab fragments in a BaseActivity, hides the Up arrow and stops the
        // fragment from adding an options menu; every other fragment is left as it is.
        when (this) {
            is DashboardFragment, is ShareFragment, is LeadsFragment, is StatsFragment, is MoreFragment -> {
                val context = activity
                if (context != null && context is BaseActivity) {
                    context.supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    this.setHasOptionsMenu(false)
                }
            }
            else -> {
                //Do nothing
            }
        }
    }
}

// The same helpers for callers that pass the fragment as an argument.
@JvmName("configureTabActionBarWith") fun configureTabActionBar(fragment: Fragment): Unit = fragment.configureTabActionBar()
@JvmName("navigateUpWith") fun navigateUp(fragment: Fragment): Unit = fragment.navigateUp()
@JvmName("navigateToDestinationWith") fun navigateToDestination(fragment: Fragment, destinationId: Int, bundle: Bundle? = null): Unit =
    fragment.navigateToDestination(destinationId, bundle)
@JvmName("setFragmentTitleWith") fun setFragmentTitle(fragment: Fragment, title: String?): Unit = fragment.setFragmentTitle(title)
@JvmName("clearFragmentSubtitleWith") fun clearFragmentSubtitle(fragment: Fragment): Unit = fragment.clearFragmentSubtitle()
@JvmName("resetFragmentActionBarWith") fun resetFragmentActionBar(fragment: Fragment): Unit = fragment.resetFragmentActionBar()
@JvmName("showFragmentErrorToastWith") fun showFragmentErrorToast(fragment: Fragment, message: String?): Unit = fragment.showFragmentErrorToast(message)
@JvmName("showFragmentToastWith") fun showFragmentToast(fragment: Fragment, message: String?): Unit = fragment.showFragmentToast(message)
@JvmName("copyFragmentTextWith") fun copyFragmentText(fragment: Fragment, text: String?): Unit = fragment.copyFragmentText(text)
/**
 * Passes no message, so the toast shows the general_error string.
 */
@JvmName("showFragmentErrorWith") fun showFragmentError(fragment: Fragment): Unit = fragment.showFragmentErrorToast()
@JvmName("hideFragmentKeyboardWith") fun hideFragmentKeyboard(fragment: Fragment): Unit = fragment.hideFragmentKeyboard()
