/*
 * Shows a debug screen: one sectioned list of environment, device details, cache tools and test
 * tools, where tapping a row opens an environment picker or a sub-screen. onCreate fills the
 * shared items list in a fixed order, binds it to the list view through the adapter, and sends
 * each click to onDebugItemSelected by position. Choosing an environment goes from
 * showEnvironmentDialog to changeEnvironment. That resets the API, switches the environment,
 * retitles the row at index 1, deactivates every session and shows a restart dialog that cannot be
 * cancelled.
 */
package com.dornera.mainSDK.ui.activities.Debug

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import app.core.ContactApi
import app.core.EnvironmentManager
import app.core.LocaleManager
import app.core.UserSessionManager
import app.core.WebHelper
import app.debug.DebugListAdapter
import app.ids.ViewIds
import app.ui.setActionBarTitle
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.debug.Debug
import com.dornera.mainSDK.ui.activities.APITest.APITestActivity
import com.dornera.mainSDK.ui.activities.ImageCache.ImageCacheActivity
import com.dornera.mainSDK.ui.activities.LoginAccounts.LoginAccountsActivity
import ui.BaseActivity

class DebugActivity : BaseActivity() {
    /**
     * Only non-null findViewById results are stored, keyed by view id, so a missing view is looked
     * up again on each call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Header rows (last flag true) and detail rows share one list, and the click position indexes
     * it directly, so row order decides what each tap does.
     */
    private val items: ArrayList<Debug> = ArrayList()
    /**
     * The adapter holds this same list, so changes to items show up after notifyDataSetChanged.
     */
    private val adapter: DebugListAdapter = DebugListAdapter(this, items)

    private fun changeEnvironment(newEnv: String) {
        val api = ContactApi.instance
        api.reset()
        EnvironmentManager.setEnvironment(newEnv)
        if (items[1].section == Debug.DebugItem.ENVIRONMENT) { // Tenemos cuidado en caso de que el orden cambie
            // Index 1 is the environment value row from onCreate. It now shows the raw newEnv
            // string, while onCreate shows the display name.
            items[1].title = newEnv
        }
        adapter.notifyDataSetChanged()
        UserSessionManager.deactivateAll()
        // The API is reset again after deactivateAll, so the restart prompt follows two resets.
        api.reset()
        showRestartDialog()
    }

    private fun showRestartDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.login_login))
        builder.setMessage(getString(R.string.debugmenu_environmentrestart))
        builder.setCancelable(false)
        // The dialog is not cancelable and sets no buttons, so it stays on screen.
        builder.show()
    }

    private fun showEnvironmentDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Change Environment")
        val envs = EnvironmentManager.availableEnvironments
        // which is the tapped position in envs, so it maps straight back to the chosen environment
        // name.
        builder.setItems(envs) { _, which -> changeEnvironment(envs[which]) }
        builder.setNegativeButton(getString(R.string.general_cancel)) { dialog, which ->
            dialog.dismiss()
        }
        builder.show()
    }

    // Función para obtener una vista con caché
    private fun findCachedView(viewId: Int): View? {
        // In onCreate the first call runs findViewById and stores the list view, and the second
        // call returns the stored view.
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also {
            viewCache[viewId] = it
        }
    }

    fun onDebugItemSelected(debug: Debug) {
        // Only the section is checked first, so tapping the "Environment" header and the value row
        // below it both open the picker.
        when (debug.section) {
            Debug.DebugItem.ENVIRONMENT -> {
                showEnvironmentDialog()
            }

            Debug.DebugItem.DEVICE_INFO -> {}
            Debug.DebugItem.CACHE_DATA -> {
                // Titles must match the strings added in onCreate exactly. Renaming a row stops
                // its navigation, and the other cache titles reach empty branches and do nothing.
                if (debug.title == "Login Accounts") {
                    startActivity(Intent(this, LoginAccountsActivity::class.java))
                    overridePendingTransition(R.anim.forward, R.anim.forward2)
                } else if (debug.title == "Image Cache") {
                    startActivity(Intent(this, ImageCacheActivity::class.java))
                    overridePendingTransition(R.anim.forward, R.anim.forward2)
                } else if (debug.title == "Mobile Config Themes") {
                } else if (debug.title == "API Cache") {

                } else if (debug.title == "Events") {

                } else if (debug.title == "Beacons") {

                }
            }

            // The "Testing" header shares this section but fails the title check, so tapping it
            // does nothing.
            Debug.DebugItem.TESTING -> {
                if (debug.title == "API Test") {
                    startActivity(Intent(this, APITestActivity::class.java))
                    overridePendingTransition(R.anim.forward, R.anim.forward2)
                }
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        setActionBarTitle( getString(R.string.debugmenu_title))

        items.let {
            // Clearing first keeps a recreated activity from appending a second copy of every row.
            it.clear()
            it.add(Debug("Environment", null, Debug.DebugItem.ENVIRONMENT, true))
            it.add(Debug(EnvironmentManager.environment.displayName, null, Debug.DebugItem.ENVIRONMENT, false))
            it.add(Debug("Device Info", null, Debug.DebugItem.DEVICE_INFO, true))
            it.add(Debug("Model", Build.MODEL, Debug.DebugItem.DEVICE_INFO, false))
            it.add(Debug("OS", Build.VERSION.RELEASE, Debug.DebugItem.DEVICE_INFO, false))
            it.add(Debug("Language", LocaleManager.getLocale(), Debug.DebugItem.DEVICE_INFO, false))
            it.add(Debug("App Version", SMApplication.getContext().packageManager.getPackageInfo(packageName, 0).versionName, Debug.DebugItem.DEVICE_INFO, false))
            // A missing push token is shown as an empty value instead of null.
            it.add(Debug("Push Token", WebHelper.getApplication().securitySettings.pushToken ?: "", Debug.DebugItem.DEVICE_INFO, false))
            it.add(Debug("Cache Data", null, Debug.DebugItem.CACHE_DATA, true))
            it.add(Debug("Mobile Config Themes", null, Debug.DebugItem.CACHE_DATA, false))
            it.add(Debug("Login Accounts", null, Debug.DebugItem.CACHE_DATA, false))
            it.add(Debug("Image Cache", null, Debug.DebugItem.CACHE_DATA, false))
            it.add(Debug("API Cache", null, Debug.DebugItem.CACHE_DATA, false))
            it.add(Debug("Events", null, Debug.DebugItem.CACHE_DATA, false))
            it.add(Debug("Beacons", null, Debug.DebugItem.CACHE_DATA, false))
            it.add(Debug("Testing", null, Debug.DebugItem.TESTING, true))
            it.add(Debug("API Test", null, Debug.DebugItem.TESTING, false))
        }
        (findCachedView(ViewIds.listView) as ListView).adapter = adapter
        // Refreshes the list once after binding, now that items is filled.
        adapter.notifyDataSetChanged()
        (findCachedView(ViewIds.listView) as ListView).setOnItemClickListener { adapterView, view, i, l -> onDebugItemSelected(items[i]) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            // goBack runs for the home button, and the item is still passed to the superclass
            // afterwards.
            goBack()
        }
        return super.onOptionsItemSelected(item)
    }
}
