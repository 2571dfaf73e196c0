/*
 * Hosts the bottom-tab navigation and reacts to the leads view model through the
 * LeadsScreenListener callbacks. onCreate hides the action bar and splash overlay, wires the tabs
 * to the nav controller, then starts the view model. showLeads reveals the bar, acts on any
 * notification payload in the launching intent and runs the rate-app prompt. showLoginPrompt
 * resets the view model and opens the login screen with request code 1. The matching result
 * refreshes the leads, restyles the tabs and returns to the first tab.
 */
package com.dornera.mainSDK.ui.activities.MainNav

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import ui.BaseActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.ui.activities.Login.LoginActivity
import app.ids.ViewIds
import app.leads.LeadsScreenListener
import app.leads.LeadsViewModel
import org.json.JSONObject
import app.format.ShareIntents
import app.core.ThemeStyler
import app.ui.setDefaultActionBar
import app.ui.showErrorToast

class MainNavActivity : BaseActivity(), LeadsScreenListener {
    private lateinit var mainNavViewModel: LeadsViewModel

    /**
     * Reads a JSON string extra with a numeric "type" and a string "key"; if either field is
     * missing or the JSON is malformed, it returns without acting. For example,
     * {"type":"5","key":"2"} passes 2 to ShareIntents.onNavigate, while type 0 or any number above
     * 5 does nothing.
     */
    private fun handleNotificationIntent() {
        if (intent.hasExtra("SMData")) {
            try {
                intent.getStringExtra("SMData")?.let { jsonString ->
                    // "type" selects the action to run, "key" is its argument
                    var jsonObject: JSONObject
                    val typeStr: String?
                    val keyStr: String
                    try {
                        jsonObject = JSONObject(jsonString)
                        typeStr = jsonObject.getString("type")
                        keyStr = jsonObject.getString("key")
                    } catch (ex: Exception) {
                        // This return exits handleNotificationIntent itself, because let is
                        // inline.
                        return
                    }

                    try {
                        // A non-numeric type throws NumberFormatException here, and the catch
                        // below logs it.
                        when (typeStr?.toInt() ?: 0) {
                            0 -> return
                            1 -> {
                                try {
                                    ShareIntents.reportDuration(this, keyStr.toLong())
                                } catch (ex: NumberFormatException) {
                                    // ignored: key is not a valid number
                                }
                            }
                            2 -> {
                                try {
                                    ShareIntents.reportTime(this, keyStr.toLong())
                                } catch (ex: NumberFormatException) {
                                    // ignored: key is not a valid number
                                }
                            }
                            3 ->
                                ShareIntents.clearBadge(this, keyStr)
                            4 ->
                                ShareIntents.reportReady(this)
                            5 -> {
                                try {
                                    ShareIntents.onNavigate(this, keyStr.toInt())
                                } catch (ex: NumberFormatException) {
                                    // ignored: key is not a valid number
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        Log.i("FCM exception", ex.message?:"")
                    }
                }
            } catch (ex: Exception) {
                Log.i("FCM exception", ex.message?:"")
            }
        }
    }


    private fun setupNavigation() {
        setupBaseLayout()

        val bottomNavigationView = findViewById<BottomNavigationView>(ViewIds.bottomNav)
        ThemeStyler.applyBottomNavigationTheme(bottomNavigationView)
    }

    private fun showActionBar() {
        supportActionBar?.show()
        // Also makes the splash overlay visible, reversing both of the hiding steps in onCreate.
        findViewById<RelativeLayout>(ViewIds.splashOverlay)?.visibility = View.VISIBLE
    }

    private fun selectHomeTab() {
        selectTab(0)
    }

    /**
     * Setting selectedItemId performs the same selection as a tap, so the nav controller moves to
     * that tab's destination.
     */
    private fun selectTab(pos: Int) {
        findViewById<BottomNavigationView>(ViewIds.bottomNav)?.selectedItemId =
            findViewById<BottomNavigationView>(ViewIds.bottomNav).menu.getItem(pos).itemId
    }

    /**
     * Counts launches per installed version and offers the rating dialog on every 14th launch
     * until the user agrees. For example, a stored version of 5 and an installed version of 6
     * reset the counter and the rated flag, so the counter becomes 1 now and the dialog first
     * shows when it reaches 14, then again at 28.
     */
    private fun checkRatePrompt() {
        var launchCount: Int = application.appSettings.rateShowCounter
        val lastVersionCode: Int = application.appSettings.rateShowVersion

        var rated = application.appSettings.isRateShowRated

        var versionCode: Int
        try {
            val pInfo: PackageInfo =
                packageManager.getPackageInfo(packageName, 0)
            versionCode = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // A failed lookup gives 0, which does not exceed a stored version of 0 or more, so no
            // reset happens.
            versionCode = 0
        }

        if (versionCode > lastVersionCode) {
            launchCount = 0
            rated = false

            application.appSettings.rateShowCounter = 0
            application.appSettings.rateShowVersion = versionCode
            application.appSettings.isRateShowRated = false
        }

        // Increment launch counter
        launchCount += 1
        // The count is saved on every call, whether or not the dialog shows, so it carries over to
        // later launches.
        application.appSettings.rateShowCounter = launchCount

        if (!rated && launchCount % 14 == 0) {
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setCancelable(false)
                .setTitle(R.string.rateappprompt_title)
                .setMessage(R.string.rateappprompt_message)
                .setPositiveButton(R.string.general_yes,
                    { dialog, _ ->
                        val executeAppRate = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=${packageName}")
                        )
                        try {
                            application.appSettings.isRateShowRated = (true)
                            startActivity(executeAppRate)
                            // recordAppRating runs only if startActivity did not throw.
                            mainNavViewModel.recordAppRating()
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                            showErrorToast(this, getString(R.string.android_appnotfound))
                        }

                        dialog.dismiss()
                    })
                .setNegativeButton(R.string.rateappprompt_cancel,
                    { dialog, _ -> dialog.dismiss() }).show()
        }
    }

    override fun showLeads() {
        showActionBar()
        // Each showLeads call re-reads the same intent extras, so a repeated call repeats the
        // notification action and counts another launch for the rate prompt.
        handleNotificationIntent()
        checkRatePrompt()
    }

    override fun showLoginPrompt() {
        logout()
    }

    fun logout() {
        // Clears the view model state before opening the login screen, which comes back through
        // onActivityResult with request code 1.
        mainNavViewModel.reset()
        val intent = Intent(this, LoginActivity::class.java)
        startActivityForResult(intent, 1)
    }

    fun selectShareTab() {
        selectTab(1)
    }


    override fun refreshScreen() {
        super.refreshScreen()
        setupNavigation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Runs for any result code, including a cancelled login, reloading the leads and
            // restoring the bar and overlay hidden in onCreate.
            1 -> {
                mainNavViewModel.refreshLeads()
                setupNavigation()
                showActionBar()
                selectHomeTab()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_nav)

        // Hide the action bar and overlay until the leads are shown
        supportActionBar?.hide()
        findViewById<RelativeLayout>(ViewIds.splashOverlay)?.visibility = View.INVISIBLE

        mainNavViewModel = ViewModelProviders.of(this).get(LeadsViewModel::class.java)

        val navView: BottomNavigationView = findViewById(R.id.nav_view)

        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration.Builder(
            setOf(R.id.navigation_dashboard, R.id.navigation_share, R.id.navigation_leads, R.id.navigation_stats, R.id.navigation_more))
            .setDrawerLayout(null)
            .setFallbackOnNavigateUpListener {
                // Returning false means navigate-up has no fallback, so up from a top-level tab is
                // not handled here.
                false
            }
            .build()
        // Use Nav Controller
        setupActionBarWithNavController(navController, appBarConfiguration)
        // Setup the bottom navigation view with the nav controller
        navView.setupWithNavController(navController)

        // After every destination change, the tab styling is reapplied for the selected item and
        // the action bar is reset to its default look.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            ThemeStyler.selectTabById(navView, navView.selectedItemId)
            setDefaultActionBar(this)
        }

        // Started once the tabs are joined to the nav controller, so a notification's tab choice
        // made in showLeads navigates.
        mainNavViewModel.start(this)
        // Applies the base layout and the bottom-bar theme; refreshScreen repeats this after its
        // base refresh.
        setupNavigation()
    }
}
